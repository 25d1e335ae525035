/*
 * Builds signed, RSA-encrypted GET requests for the SDK server and holds the RSA helpers behind
 * them. sendRequest encrypts the request data with the embedded public key in chunks, through
 * encryptWithPublicKey and processBlocks. It then Base64- and URL-encodes the result, signs it
 * together with the path, a random string, a timestamp and ApiUrls.APP_ID, and enqueues the URL on
 * HttpClient with the caller's callback. The decrypt helpers go the other way, cutting ciphertext
 * into key-sized blocks with splitBlocks or processBlocks and decoding the joined plaintext as
 * UTF-8.
 */
package com.dalvoza.game980xsdk.net;

import android.content.Context;
import android.util.Base64;

import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.Callback;
import okhttp3.HttpUrl;

/**
 * 发送网络请求
 */

public class ApiRequests {

    /**
     * Base64 text of an X.509-encoded RSA public key, in the form encryptWithPublicKey parses.
     */
    private static final String PUBLIC_KEY="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDiewqPxXT8Ow4iIwnX5F3lZBnB\n"+
            "BBoorDq6x6kI4PEfATj6dCNdWb7+8NaCfvXNKKN9Ab/bCeAIM3fHgVO9lp1qt4kJ\n"+
            "f0d1cA0TqsbkFZmyiEi6oyUfFnPfwiGF2JQinVMkETORWrDQTRf0q7oaFWeAE275\n"+
            "jBvVJwUAmOeUFNswdwIDAQAB";

    //生成指定长度的随机字符串
    private static String randomString(int length) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Each character comes from the 62 letters and digits, with nextInt(62) giving an
            // index from 0 to 61.
            int number = random.nextInt(62);
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(number));
        }
        return sb.toString();
    }

    //SHA-1摘要，返回十六进制字符串
    private static String sha1Hex(String str) {
        MessageDigest messageDigest;
        String encdeStr = "";
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(str.getBytes());
            byte[] digest= messageDigest.digest();

            StringBuffer result = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xff turns the signed byte into 0 to 255, and one-digit values get
                // a leading 0, e.g. 10 gives "0a", so a 20-byte digest yields 40 hex characters.
                int s = digest[i] & 0xff;
                String hex = Integer.toHexString(s);
                if (hex.length()<2){
                    result.append(0);
                }
                result.append(hex);
            }
            encdeStr =result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns an empty string if SHA-1 is unavailable, and that string then goes into the
        // signature.
        return encdeStr;
    }

    public static String decryptWithPrivateKey(byte[] encrypted,String key)
            throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        // The key is the Base64 text of a PKCS#8-encoded RSA private key.
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        // XXX: Use a Key generator instead.
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        RSAPrivateKey privKey = (RSAPrivateKey) kf.generatePrivate(spec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE,privKey);

        // The block length is the modulus size in bytes, e.g. 128 for a 1024-bit key, because each
        // RSA ciphertext block has exactly that length.
        byte[][] splitBytes = splitBlocks(encrypted, privKey.getModulus().bitLength() / 8);

        StringBuffer sb=new StringBuffer();

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        for (byte[] byteSplit: splitBytes) {
            sb.append(new String(cipher.doFinal(byteSplit)));
            // doFinal resets the cipher after each call, so the same instance decrypts every block
            // in turn.
            byte[] block = cipher.doFinal(byteSplit);
            out.write(block,0,block.length);

        }

        byte[] outText = out.toByteArray();
        out.close();
        // The blocks are joined as bytes before decoding, so a multi-byte UTF-8 character split
        // across two blocks still decodes whole.
        return new String(outText, Charset.forName("UTF-8"));
    }

    //公共请求
    public static void sendRequest(Context context,String url,String request_data,Callback callback){

        try {
            // Seconds, not milliseconds, go into both the timestamp parameter and the signature.
            long timestamp = System.currentTimeMillis() / 1000;
            // The signed method is the URL with the base removed, e.g. ApiUrls.LOGIN_URL gives
            // "v1/public/login".
            String method = url.replace(ApiUrls.BASE_URL, "");
            String randomstr = randomString(18);
            //用公钥加密请求数据
            byte[] encrypted = encryptWithPublicKey(request_data.getBytes(),PUBLIC_KEY);
            // Base64.DEFAULT wraps its output with line breaks, which the URL encoding turns into
            // escapes; the signature below covers this encoded form.
            String data = URLEncoder.encode(Base64.encodeToString(encrypted,Base64.DEFAULT),"UTF-8");
            // The signature hashes data, method, random string, timestamp and app id in that
            // order, and the SHA-1 hex is then passed to Md5Util; any change of order or content
            // changes the signature.
            String signature = Md5Util.md5Padded(sha1Hex(data + method + randomstr + timestamp + ApiUrls.APP_ID));
            Logger.getInstance().verbose("api_timestamp:"+timestamp);
            Logger.getInstance().verbose("api_randomstr:"+randomstr);
            Logger.getInstance().verbose("api_data:"+data);
            Logger.getInstance().verbose("api_signature:"+signature);
            Logger.getInstance().verbose("api_appid:"+ApiUrls.APP_ID);
            Logger.getInstance().verbose("api_method:"+method);
            // HttpUrl.parse returns null for a malformed URL, and the exception that follows is
            // only printed, like every other exception here, so the callback is never called.
            HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
            builder.addQueryParameter("timestamp",timestamp+"");
            builder.addQueryParameter("randomstr",randomstr);
            builder.addQueryParameter("data",data);
            builder.addQueryParameter("signature",signature);
            builder.addQueryParameter("appid",ApiUrls.APP_ID);
            HttpUrl httpUrl = builder.build();
            HttpClient.getInstance(context).enqueue(httpUrl,callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //不带参数请求
    public static void sendRequest(Context context,String url, Callback callback){
        // Sends an empty string as the data, which still goes through encryption and signing.
        sendRequest(context,url,"",callback);
    }

    //使用HttpUrl类型请求
    public static void sendRequest(Context context, HttpUrl httpUrl, Callback callback){
        // Enqueues the URL as given, without encryption, a signature or added parameters.
        HttpClient.getInstance(context).enqueue(httpUrl,callback);
    }

    private static byte[] processBlocks(Cipher cipher,
                                        byte[] receiveBytes, final int splitLength){
        byte[] outText = null;
        try {
            // A length of zero or less would never move the loop forward, so it is rejected, and
            // the catch below makes the method return null.
            if(splitLength <= 0){
                throw new RuntimeException("分段大小必须大于0") ;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] block = null;
            int  position = 0, length = receiveBytes.length;
            // position advances by whole chunks and the last chunk takes the remainder, e.g. 300
            // bytes with splitLength 117 are processed as 117, 117 and 66.
            while(length - position > 0){
                if(length - position > splitLength){
                    block = cipher.doFinal(receiveBytes, position, splitLength);
                }else{
                    block = cipher.doFinal(receiveBytes, position, length - position);
                }
                out.write(block, 0, block.length);
                position = position + splitLength;
            }
            outText = out.toByteArray();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null if anything fails, including a cipher error in any single chunk.
        return outText;
    }

    public static byte[] decryptBytes(byte[] encrypted){
        int blockSize = 4 * 32;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] result = null;
        try {
            for (int offset = 0; offset < encrypted.length; offset+=blockSize){
                // Math.min trims the last 128-byte slice, e.g. 300 bytes give 128, 128 and 44.
                byte[] subArray = Arrays.copyOfRange(encrypted,offset,Math.min(offset+blockSize,encrypted.length));
                byte[] block = decryptBlock(subArray);

                out.write(block,0,block.length);
            }
            result = out.toByteArray();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    public static byte[] decryptBlock(byte[] data){
        return null;
    }

    public static byte[][] splitBlocks(byte[] wholeByte, int blockLen)
    {
        int blockCount=0;

        // blockCount is the length divided by blockLen, rounded up, e.g. 300 bytes with blockLen
        // 128 give 3; a blockLen of 0 throws ArithmeticException and an empty input gives no
        // blocks.
        if(wholeByte.length % blockLen != 0)  blockCount=wholeByte.length / blockLen+1;
        else if(wholeByte.length % blockLen == 0) blockCount=wholeByte.length / blockLen;

        byte[][] allBlocks=new byte[blockCount][];

        for(int i=0;i<blockCount;i++)
        {
            byte[] oneBlock;

            //最后一块
            if(i==blockCount-1 && wholeByte.length % blockLen !=0){
                //把模长缩减为最后一块的长度
                oneBlock=new byte[wholeByte.length % blockLen];
                // Only the last block can be short; it holds the remainder, 44 bytes in the
                // example above.
                System.arraycopy(wholeByte, i*blockLen, oneBlock, 0, wholeByte.length % blockLen);
            } else {
                oneBlock=new byte[blockLen];
                System.arraycopy(wholeByte, i*blockLen, oneBlock, 0, blockLen);
            }
            allBlocks[i]=oneBlock;
        }
        return allBlocks;
    }


    /**
     * Encrypts in 117-byte chunks, each becoming one RSA block; PKCS#1 v1.5 padding takes 11
     * bytes, so a chunk may hold at most the modulus length minus 11.
     */
    private static byte[] encryptWithPublicKey(byte[] plainText, String key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException {
        KeyFactory kf = KeyFactory.getInstance("RSA");
        byte[] rawKey = Base64.decode(key, Base64.DEFAULT);
        PublicKey publicKey = kf.generatePublic(new X509EncodedKeySpec(rawKey));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE,publicKey);

        return processBlocks(cipher,plainText,117);
    }

    public static String decryptToString(byte[] encrypted){
        return new String(decryptBytes(encrypted), Charset.forName("UTF-8"));
    }

    /**
     * Decrypts with a Base64 PKCS#8 private key in fixed 128-byte blocks and returns an empty
     * string on any failure, including a null result from processBlocks.
     */
    private static String decryptToStringWithKey(byte[] encrypted,String key)
    {
        String outText="";

        try
        {

            //生成私钥
            PKCS8EncodedKeySpec priPKCS8	= new PKCS8EncodedKeySpec( Base64.decode(key,Base64.DEFAULT) );
            KeyFactory keyf					= KeyFactory.getInstance("RSA");
            RSAPrivateKey prikey	 	        = (RSAPrivateKey) keyf.generatePrivate(priPKCS8);

            Cipher cip = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            cip.init(Cipher.DECRYPT_MODE,prikey);

            //用私钥分段解密

            byte[] plainBytes = processBlocks(cip,encrypted,128);
            outText=new String(plainBytes, Charset.forName("UTF-8"));

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return outText;
    }
}
