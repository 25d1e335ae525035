/*
 * Stand-in for the engine's PSVideoView (full-screen video for Lua). No video plays here.
 */
package org.cocos2dx.utils;

public class PSVideoView {

    public static void onPause() {
    }

    public static void onResume() {
    }
}
