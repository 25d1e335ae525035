/*
 * Hooks to which the float controller forwards hide, reset and show.
 */
package com.dalvoza.game980xsdk.controller;

public interface FloatCallBack {
    void hide();

    void reset();

    void show();
}
