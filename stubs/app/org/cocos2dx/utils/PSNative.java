/*
 * Stand-in for the engine's PSNative (native helpers reached from Lua): nothing runs here.
 */
package org.cocos2dx.utils;

import android.app.Activity;

public class PSNative {

    public static void init(Activity activity) {
    }
}
