/*
 * Copies a bundled APK out of the app's assets into a folder on storage and then asks the system
 * to install it. installPlugin drives the flow: copyApkFromAssets writes the asset to temp.apk
 * under the SDK folder below FileUtil.getRootPath and returns a file Uri. Only a non-null Uri is
 * passed on to startInstall, which fires the install intent.
 */
package com.dalvoza.game980xsdk.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApkInstaller {

    /**
     * 拷贝一个asset 文件到sd卡的指定目录。
     *
     * @param context       执行者
     * @return Uri Uri if dest file copy ok
     */
    private static Uri copyApkFromAssets(Context context, String file_name, String target_dir) {
        Uri result = null;
        try (InputStream is = context.getAssets().open(file_name)) {
            Logger.getInstance().verbose("file_path:" + target_dir);
            File file_path = new File(target_dir);
            boolean result_dir = true;
            if (!file_path.exists()) {
                // mkdir creates only the last path segment, so the parent must already exist. A
                // false result is only logged, and the copy is still attempted.
                result_dir = file_path.mkdir();
                Logger.getInstance().verbose("file_path:no_exists" + result_dir);
            } else {
                Logger.getInstance().verbose("file_path:exists");
            }
            // The name is fixed, so each copy overwrites the previous temp.apk.
            File file = new File(target_dir + File.separator + "temp.apk");
            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                byte[] temp = new byte[1024];
                int i = 0;
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((i = is.read(temp)) > 0) {
                    fos.write(temp, 0, i);
                }
            }
            result = Uri.fromFile(file);
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            Logger.getInstance().verbose("apk_file:" + result);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ContentValues", file_name + "not existsor write err");
            result = null;
        } catch (Exception e1) {
            result = null;
        }
        return result;
    }

    public static void installPlugin(Context context) {
        Uri result = copyApkFromAssets(context, "pluginsdk.apk", FileUtil.getRootPath() + "980SDK/");
        if (result != null) {
            startInstall(result, context);
        }
    }

    /**
     * 安装程序
     *
     * @param context 执行者
     * @param uri     Uri
     */
    private static void startInstall(Uri uri, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package-archive MIME type sends the VIEW intent to the system package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
