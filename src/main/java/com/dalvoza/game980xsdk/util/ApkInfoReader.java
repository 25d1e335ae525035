/*
 * Reads the comment stored in the app's own installed APK by opening the package file read-only
 * and handing it to ApkCommentReader. Any failure is printed and yields an empty string.
 */
package com.dalvoza.game980xsdk.util;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;

public class ApkInfoReader {
    public static String readApkInfo(Context context) {
        String result = "";
        String sourceDir = context.getPackageResourcePath();
        try {
            File file = new File(sourceDir);
            RandomAccessFile accessFile = new RandomAccessFile(file, "r");
            ApkCommentReader reader = new ApkCommentReader(accessFile);
            result = reader.readComment();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
