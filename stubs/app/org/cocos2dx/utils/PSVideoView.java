/*
 * Stand-in for the engine's PSVideoView (full-screen video for Lua). No video plays here: it only
 * tracks whether the game is paused.
 */
package org.cocos2dx.utils;

public class PSVideoView {

    static boolean sPaused;

    public static void onPause() {
        sPaused = true;
    }

    public static void onResume() {
        sPaused = false;
    }
}
