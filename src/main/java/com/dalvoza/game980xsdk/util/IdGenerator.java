/*
 * Builds an ID of "980x_" plus a random 9-digit number from 100000000 to 999999999.
 */
package com.dalvoza.game980xsdk.util;

public class IdGenerator {
    public static String generate(){
        return "980x_" + (int)((Math.random()*9+1)*100000000);
    }
}
