/*
 * Hides the middle of a string by replacing positions 3 to 6 with asterisks, e.g. "abcdefghij"
 * becomes "abc****hij". Strings of six characters or fewer, empty strings and null all give an
 * empty string.
 */
package com.dalvoza.game980xsdk.util;

import android.text.TextUtils;

public class StringMasker {
    public static String mask(String str) {
        String ret = "";

        if (!TextUtils.isEmpty(str)) {
            if (str.length() > 6) {
                StringBuilder buffer = new StringBuilder();

                for (int i = 0; i < str.length(); i++) {
                    char ch = str.charAt(i);
                    if (i >= 3 && i <= 6) {
                        buffer.append('*');
                    } else {
                        buffer.append(ch);
                    }
                }
                ret = buffer.toString();
            }
        }
        return ret;
    }
}
