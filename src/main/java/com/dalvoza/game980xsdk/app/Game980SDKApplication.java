/*
 * Application subclass that initialises GameSDKController on startup and keeps a list of live
 * activities. BaseActivity adds itself in onCreate and removes itself in onDestroy, so exit and
 * finishAll can finish the listed activities together; exit also ends the process.
 */
package com.dalvoza.game980xsdk.app;

import android.app.Activity;
import android.app.Application;

import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.util.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * Application基类
 */
public class Game980SDKApplication extends Application {

    private static Game980SDKApplication instance;

    private List<Activity> activities = new LinkedList<Activity>();

    /**
     * Lazily creates the shared object on the first call under the class lock; the field is
     * assigned only here.
     */
    public synchronized static Game980SDKApplication getInstance() {
        if (null == instance) {
            instance = new Game980SDKApplication();
        }
        return instance;
    }

    // add Activity
    public void addActivity(Activity act) {
        this.activities.add(act);
    }


    /**
     * 退出应用和 游戏
     */
    public void exit() {
        // Any exception from the loop is printed, and the finally block still calls System.exit,
        // so the process ends even if finishing fails.
        try {
            for (Activity act : activities) {
                Logger.getInstance().verbose("act_name:" + act.getClass().getSimpleName());
                if (act != null) {
                    act.finish();
                }
            }
            Logger.getInstance().verbose("act_name:test2");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
            Logger.getInstance().verbose("act_name:test3");
        }
    }

    /**
     * 退出应用,不退出游戏应用
     */
    public void finishAll() {
        // Finishes the listed activities but leaves the process running; an exception stops the
        // loop and is only printed.
        try {
            for (Activity act : activities) {
                if (act != null) {
                    act.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        GameSDKController.init(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Requests a garbage collection when the system reports low memory.
        System.gc();
    }

    /**
     * 移除 Activity
     *
     * @param act
     */
    public void removeActivity(Activity act) {
        this.activities.remove(act);
    }
}
