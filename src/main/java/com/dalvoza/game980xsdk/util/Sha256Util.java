/*
 * Hashes a string with SHA-256 into 64 lowercase hex characters, reading it in the platform
 * default charset. Each result is also written to the error log under the tag "Encrypt". If the
 * algorithm is missing, null is returned without logging.
 */
package com.dalvoza.game980xsdk.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha256Util {

    public static String sha256(final String strText) {
        byte[] bytes = strText.getBytes();
        String strResult = null;

        try {
            // 创建加密对象 并傳入加密類型
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // 传入要加密的字符串
            messageDigest.update(bytes);
            // 將 byte 轉換爲 string
            strResult = toHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            return strResult;
        }
        if (strResult != null) {
            Log.e("Encrypt", strResult);
        } else {
            Log.e("Encrypt", "NULL");
        }

        return strResult;
    }

    public static String toHexString(byte[] bData) {
        String strTemp = "";
        for (int i = 0; i < bData.length; i++) {
            String hex = Integer.toHexString(0xFF & bData[i]);
            // A byte such as 0x0f gives the single digit "f", so a zero is prepended to keep two
            // digits per byte.
            if (hex.length() == 1) {
                strTemp += "0";
            }
            strTemp += hex;
        }
        return strTemp;
    }
}
