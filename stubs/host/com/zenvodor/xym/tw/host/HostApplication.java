/*
 * The manifest's Game980SDKApplication as the host starts it (robolectric.properties names it): the
 * process start brings the SDK server stand-in up before the SDK's first look at ApiUrls, which
 * reads game980x.base_url once when it loads (here, in Game980SDKApplication.onCreate).
 */
package com.zenvodor.xym.tw.host;

import com.dalvoza.game980xsdk.app.Game980SDKApplication;

public class HostApplication extends Game980SDKApplication {

    @Override
    public void onCreate() {
        SdkServer.start();
        super.onCreate();
    }
}
