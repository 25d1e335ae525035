/*
 * Scans a zip-format file backwards from its end for the end-of-central-directory record and
 * returns the comment stored after it, decoded as UTF-8. The reader closes its RandomAccessFile
 * after one readComment call, so a second call fails with an IOException.
 */
package com.dalvoza.game980xsdk.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * 读取 APK（zip）末尾目录记录中的注释，即渠道号
 */
public class ApkCommentReader {

    // zip 目录结束记录的签名 PK\5\6，记录固定部分 22 字节，注释最长 65535 字节
    private static final int END_SIGNATURE = 0x06054b50;
    private static final int END_LENGTH = 22;
    private static final int MAX_COMMENT = 0xffff;

    private final RandomAccessFile file;

    public ApkCommentReader(RandomAccessFile file) {
        this.file = file;
    }

    /**
     * 从文件尾向前找目录结束记录，返回其后的注释；没有注释时返回空串
     */
    public String readComment() throws IOException {
        try {
            long length = file.length();
            // The record starts at most 22 + 65535 bytes before the end, so the search stops
            // there; for a 100-byte file, stop is 0.
            long stop = Math.max(0, length - END_LENGTH - MAX_COMMENT);
            for (long pos = length - END_LENGTH; pos >= stop; pos--) {
                file.seek(pos);
                // Zip fields are little-endian while RandomAccessFile reads big-endian, hence the
                // byte reversal; the comment length at offset 20 is masked to 0..65535.
                if (Integer.reverseBytes(file.readInt()) == END_SIGNATURE) {
                    file.seek(pos + 20);
                    int commentLength = Short.reverseBytes(file.readShort()) & 0xffff;
                    byte[] comment = new byte[commentLength];
                    file.readFully(comment);
                    return new String(comment, Charset.forName("UTF-8"));
                }
            }
            return "";
        } finally {
            file.close();
        }
    }
}
