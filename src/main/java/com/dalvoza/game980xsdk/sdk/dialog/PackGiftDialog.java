/*
 * Builds a title-less dialog from the game_sdk_pack_gift_dialog layout, keeps its title and code
 * text views, and makes the OK view dismiss it. setItem then fills those two views from a gift
 * item, so it is called after construction, before or while the dialog shows.
 */
package com.dalvoza.game980xsdk.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalvoza.game980xsdk.bean.PackGiftBean;
import com.dalvoza.game980xsdk.util.ResourceUtil;

/**
 * Shows a claimed gift: its title and its code (val). The code text can be selected and copied.
 */
public class PackGiftDialog extends Dialog {
    private TextView titleText;
    private TextView codeText;

    public PackGiftDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId("game_sdk_pack_gift_dialog"));
        titleText = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_gift_title_tv"));
        codeText = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_gift_code_tv"));
        findViewById(ResourceUtil.getViewId("game_sdk_gift_ok_tv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Writes title and val straight into the views, so item must not be null; each call overwrites
     * the previous item's text.
     */
    public void setItem(PackGiftBean.ItemsBean item) {
        titleText.setText(item.getTitle());
        codeText.setText(item.getVal());
    }
}
