/*
 * Stand-in for the engine's PSNetwork (network state for Lua): it only keeps the activity.
 */
package org.cocos2dx.utils;

import android.app.Activity;

public class PSNetwork {

    static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }
}
