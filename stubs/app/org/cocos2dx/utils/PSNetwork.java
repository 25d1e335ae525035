/*
 * Stand-in for the engine's PSNetwork (network state for Lua): nothing runs here.
 */
package org.cocos2dx.utils;

import android.app.Activity;

public class PSNetwork {

    public static void init(Activity activity) {
    }
}
