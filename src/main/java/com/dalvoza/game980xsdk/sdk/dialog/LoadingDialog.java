package com.dalvoza.game980xsdk.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.dalvoza.game980xsdk.util.ResourceUtil;

/**
 * A spinner with a line of text, shown while a request runs. Touching outside does not close it.
 */
public class LoadingDialog extends Dialog {
    private TextView messageText;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId("game_sdk_loading_dialog"));
        setCanceledOnTouchOutside(false);
        messageText = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_loading_tv"));
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }
}
