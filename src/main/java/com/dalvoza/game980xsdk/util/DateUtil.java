/*
 * Formats a Unix timestamp given in seconds as "yyyy-MM-dd HH:mm" in the device's default time
 * zone.
 */
package com.dalvoza.game980xsdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String formatSeconds(long seconds){
        Date date = new Date(seconds*1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

}
