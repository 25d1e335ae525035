package org.cocos2dx.platform;

import android.content.Context;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

    static final String DEFAULT_EXIT_MSG = "再按一次返回键离开游戏";

    private String exitMsg;

    private boolean canExit = false;

    public LuaGLSurfaceView(Context context) {
        super(context);
    }

    public void setExitMsg(String msg) {
        exitMsg = msg;
    }

    /**
     * Back must be pressed twice within 2000 ms to leave. The first press arms canExit and shows
     * a toast, and a delayed task disarms it. Back is always consumed here; other keys go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

            if (!canExit) {
                canExit = true;
                // An unset or empty message falls back to the default text.
                String msg = PlatformActivity.isEmpty(exitMsg) ? DEFAULT_EXIT_MSG : exitMsg;
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canExit = false;
                    }
                }, 2000);

            } else {
                // 直接退出
                if (mEGListener != null) {
                    mEGListener.onExitGame();
                } else {
                    if (getContext() instanceof Cocos2dxActivity) {
                        ((Cocos2dxActivity) getContext()).finish();
                    }
                    // Runs only when no exit listener is set, after finishing the activity.
                    Process.killProcess(Process.myPid());
                }
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }
 
}
