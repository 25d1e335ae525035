/*
 * Builds a title-less dialog from the game_sdk_exit_dialog layout and passes the exit choice to
 * the caller; its only state is the listener.
 */
package com.dalvoza.game980xsdk.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.dalvoza.game980xsdk.util.ResourceUtil;

/**
 * Asks before leaving the game. The exit button closes this dialog and then runs the listener;
 * the continue button only closes it.
 */
public class ExitDialog extends Dialog {
    private View.OnClickListener exitListener;

    public ExitDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId("game_sdk_exit_dialog"));
        findViewById(ResourceUtil.getViewId("game_sdk_exit_tv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the dialog is already closing when the
                // listener acts, for example when it finishes the activity.
                dismiss();
                // Without a listener the exit button only closes the dialog, the same as continue.
                if (exitListener != null) {
                    exitListener.onClick(v);
                }
            }
        });
        findViewById(ResourceUtil.getViewId("game_sdk_continue_tv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Read at click time, so it can be set or replaced after construction.
     */
    public void setOnExitClickListener(View.OnClickListener listener) {
        this.exitListener = listener;
    }
}
