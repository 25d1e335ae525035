/*
 * A RelativeLayout whose `onTouchEvent` always returns true. It consumes every touch that reaches
 * it and that its children did not handle, so those touches do not pass to whatever lies beneath.
 */
package com.dalvoza.game980xsdk.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchableView extends RelativeLayout {

    public TouchableView(Context context) {
        super(context);
    }

    public TouchableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
