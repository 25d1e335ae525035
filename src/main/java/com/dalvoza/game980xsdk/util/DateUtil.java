package com.dalvoza.game980xsdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String format2(long l){
        Date date = new Date(l*1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

}
