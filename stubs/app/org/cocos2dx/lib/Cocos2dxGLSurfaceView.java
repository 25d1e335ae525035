/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView: a plain GLSurfaceView with no renderer,
 * focusable so that the back key reaches it, holding the game's exit listener.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public interface ExitGameListener {
        void onExitGame();
    }

    protected ExitGameListener mEGListener;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void registerExitGameListener(ExitGameListener listener) {
        mEGListener = listener;
    }
}
