/*
 * Loads the native api_core library when the class is first used and exposes its RSAEncrypt
 * function.
 */
package com.dalvoza.game980xsdk.net;

public class ApiCore {
    static {
        System.loadLibrary("api_core");
    }

    public static final native String RSAEncrypt();
}
