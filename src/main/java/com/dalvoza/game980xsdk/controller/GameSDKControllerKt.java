/*
 * Exposes a static Companion instance whose exit call forwards to GameSDKController and whose
 * getStr reads this class's static str, in the shape Kotlin companion calls take from Java.
 */
package com.dalvoza.game980xsdk.controller;

import android.app.Activity;

/**
 * Kotlin 风格的入口：静态 Companion 转给 GameSDKController
 */
public class GameSDKControllerKt {

    public static final Companion Companion = new Companion();

    private static String str = "";

    public static final class Companion {

        /**
         * The private constructor keeps the static field as the only Companion instance.
         */
        private Companion() {
        }

        public void exit(Activity activity) {
            GameSDKController.exit(activity);
        }

        public String getStr() {
            return str;
        }
    }
}
