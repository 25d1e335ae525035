/*
 * Stand-in for the engine's PSNative (native helpers reached from Lua): it only keeps the activity.
 */
package org.cocos2dx.utils;

import android.app.Activity;

public class PSNative {

    static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }
}
