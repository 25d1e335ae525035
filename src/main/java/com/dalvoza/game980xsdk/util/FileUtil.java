/*
 * File-system helpers: getRootPath resolves and caches a storage root, falling back to the app's
 * files directory. The delete methods remove directory trees, either at VM exit or at once. Call
 * setContext before the first getRootPath whenever external storage may be unmounted, because that
 * fallback reads the stored context.
 */
package com.dalvoza.game980xsdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * App的磁盘根目录路径
     */
    private static String rootPath = null;
    private static Context appContext = null;


    private FileUtil() {

    }

    /**
     * 所有内容保存的根目录
     * 未挂载SDcard时使用应用的files目录
     */
    public static String getRootPath() {
        // The path is cached after the first call, so later changes in storage state or context
        // are not seen.
        if (rootPath == null) {
            // 获取SD路径
            File sdDir = Environment.getExternalStorageDirectory();
            String path = sdDir.getPath();
            // When external storage is not mounted, the stored appContext is used. If setContext
            // was never called, this throws a NullPointerException.
            if (path == null || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false) {
                path = appContext.getFilesDir().getPath();
            }
            // A trailing slash is added so callers can append names directly, e.g. "/a/b" becomes
            // "/a/b/".
            if (path.endsWith("/") == false) {
                path = path + "/";
            }
            rootPath = path;
        }
        return rootPath;
    }

    /**
     *Context
     */
    public static void setContext(Context context) {
        appContext = context;
    }


    /**
     *删除文件夹（在虚拟机退出时删除）
     */
    public static void deleteRecursively(File dir) {
        // Nothing is removed now: each child file and directory, and then dir itself, is only
        // registered with deleteOnExit.
        if (dir.exists()) {
            if (dir.isDirectory()) {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deleteRecursively(child);
                    } else {
                        child.deleteOnExit();
                    }
                }
            }
            dir.deleteOnExit();
        }
    }

    /**
     * 删除完所有子文件和子文件夹  同步
     *
     * @return 是否删除了子文件夹
     */
    public static boolean clearDirectory(String path) {
        // Empties path but keeps the directory itself. Files are deleted directly, and
        // subdirectories are emptied recursively and then removed through deleteDirectory. Returns
        // true if any subdirectory was met, whether or not its deletes succeeded.
        boolean flag = false;
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            String[] tmp = dir.list();
            for (int i = 0; i < tmp.length; i++) {
                File file = null;
                if (path.endsWith(File.separator)) {
                    file = new File(path + tmp[i]);
                } else {
                    file = new File(path + File.separator + tmp[i]);
                }

                if (file.isFile()) {
                    file.delete();
                }
                if (file.isDirectory()) {
                    clearDirectory(path + "/" + tmp[i]);
                    deleteDirectory(path + "/" + tmp[i]);
                    flag = true;
                }
            }
        }

        return flag;
    }

    /**
     * Empties the directory and then deletes it. Exceptions are printed rather than thrown, and a
     * false result from File.delete is not reported.
     */
    public static void deleteDirectory(String path) {
        try {
            FileUtil.clearDirectory(path);
            new File(path).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
