/*
 * Builds a title-less dialog from the game_sdk_cancel_dialog layout with two text buttons, and
 * reports only the confirm choice to the caller.
 */
package com.dalvoza.game980xsdk.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dalvoza.game980xsdk.util.ResourceUtil;

/**
 * Asks whether to give up the payment. Confirming runs the listener, closes this dialog and
 * finishes the activity that opened it (the pay screen); cancelling only closes the dialog.
 */
public class CancelDialog extends Dialog {
    /**
     * Kept so the opening screen can be finished on confirm; Dialog's own getContext may be a
     * themed wrapper rather than the Activity itself.
     */
    private final Context context;
    private View.OnClickListener confirmListener;

    public CancelDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId("game_sdk_cancel_dialog"));
        findViewById(ResourceUtil.getViewId("game_sdk_confirm_tv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, while the dialog and activity are still open; dismiss
                // and finish follow.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                dismiss();
                // With a context that is not an Activity nothing is finished, and confirming only
                // closes the dialog.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        findViewById(ResourceUtil.getViewId("game_sdk_cancel_tv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The click handler reads the field at click time, so it can be set after construction; null
     * means no extra action.
     */
    public void setOnConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }
}
