/*
 * AES helpers that turn text into Base64 ciphertext and back, using ECB mode with PKCS5 padding
 * and the raw bytes of the pass string as the key. Both methods catch any failure, print its stack
 * trace and return null.
 */
package com.dalvoza.game980xsdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * AES加密
     */
    public static String encrypt(String cleartext, String pass) {
        byte[] result = null;
        try {
            // The pass bytes, taken in the platform default charset, are used directly as the key.
            // Their length must be a valid AES key size (16, 24 or 32 bytes), or init throws and
            // the method returns null.
            SecretKeySpec key = new SecretKeySpec(pass.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            result = cipher.doFinal(cleartext.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Base64.DEFAULT adds newline characters to the output, and decrypt's Base64.decode
        // accepts them.
        return result == null ? null : new String(Base64.encode(result, Base64.DEFAULT));
    }

    /**
     * AES解密
     */
    public static String decrypt(String encrypted, String pass) {
        byte[] result = null;
        try {
            SecretKeySpec key = new SecretKeySpec(pass.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            result = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The plaintext is rebuilt with the default charset, matching how encrypt took its bytes.
        return result == null ? null : new String(result);
    }
}
