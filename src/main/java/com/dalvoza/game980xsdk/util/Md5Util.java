/*
 * Two ways to hash a string with MD5 into 32 uppercase hex characters, both reading the string in
 * the platform default charset. md5 goes through BigInteger and swallows every exception,
 * returning an empty string on failure. md5Padded rejects null or empty input and builds the hex
 * one byte at a time.
 */
package com.dalvoza.game980xsdk.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String message) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            //输入的字符串转换成字节数组
            byte[] inputByteArray = message.getBytes();
            //inputByteArray是输入字符串转换得到的字节数组
            md.update(inputByteArray);
            //转换并返回结果，也是字节数组，包含16个元素
            byte[] resultByteArray = md.digest();
            //字符数组转换成字符串返回
            BigInteger bigInteger = new BigInteger(1, resultByteArray);
            // BigInteger drops leading zero bytes, so %032x pads back to 32 digits. For example, a
            // digest starting with byte 0x0a still prints as "0a..." rather than "a...".
            digest = String.format("%032x", bigInteger);
            digest = digest.toUpperCase();
        } catch (Exception e) {
        }
        return digest;
    }

    public static String md5Padded(String originalString) {
        if (originalString == null || originalString.length() == 0) {
            throw new IllegalArgumentException("String to encript cannot be null or zero length");
        }
        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(originalString.getBytes());
            byte[] hash = md.digest();

            for (int i = 0; i < hash.length; i++) {
                // Bytes below 0x10 get a leading zero so each byte gives exactly two hex digits,
                // e.g. 0x07 becomes "07", not "7".
                if ((0xff & hash[i]) < 0x10) {
                    hexString.append("0" + Integer.toHexString((0xFF & hash[i])));
                } else {
                    hexString.append(Integer.toHexString(0xFF & hash[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If MD5 is unavailable, the exception is printed and an empty string is returned.
        return hexString.toString().toUpperCase();
    }
}
