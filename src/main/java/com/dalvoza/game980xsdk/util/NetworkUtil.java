/*
 * Reports whether the device has network access by asking ConnectivityManager for the active
 * network and returning its isAvailable flag. A missing connectivity service and no active network
 * both give false, so callers always get a plain boolean.
 */
package com.dalvoza.game980xsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    // 检查网络是否可用
    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager manager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null){
            return false;
        }else{
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null){
                return networkInfo.isAvailable() ? true : false;
            }else{
                return false;
            }
        }
    }
}
