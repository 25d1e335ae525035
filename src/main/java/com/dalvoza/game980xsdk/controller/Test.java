/*
 * Calls exit and getStr on GameSDKControllerKt.Companion, creates a Handler with no message
 * handling, and declares two listener interfaces that public setters store in fields.
 */
package com.dalvoza.game980xsdk.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class Test {

    public static void test(Activity activity){

        GameSDKControllerKt.Companion.exit(activity);
        String str = GameSDKControllerKt.Companion.getStr();

        // Handler() with no argument binds to the calling thread's Looper, so test must run on a
        // thread that has one, such as the main thread.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

            }
        };
    }

    interface OnTestListener{
        void onClick();

        void onFailed();
    }

    interface OnTestListener2{
        void onClick(String s, int i);
    }

    public  void test2(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public OnTestListener mOnTestListener;
    public OnTestListener2 mOnTestListener2;

    public void setOnTestListener(OnTestListener onTestListener) {
        this.mOnTestListener = onTestListener;
    }
    public void setOnTestListener2(OnTestListener2 onTestListener2) {
        this.mOnTestListener2 = onTestListener2;
    }
}
