/*
 * Tests the customer service screen opened from the user centre. The phone number and work time
 * come from the server and are shown once loaded. Tapping the phone starts a dial intent. The chat
 * entry toasts that the chat app is missing until that package is installed in Robolectric's
 * package manager; after that, it starts a view intent for a chat URI.
 */
package com.dalvoza.game980xsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.zenvodor.xym.tw.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Customer service from the user centre's bottom bar: work time and phone, the dialer, QQ chat. */
@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {

    @Test
    public void theServersContactsShowThePhoneDialsAndQqChatOpensQqOrSaysItIsMissing() {
        AppHost.loggedIn();
        View screen = AppHost.openFrom(AppHost.userCentre().getWindow().getDecorView(), "game_sdk_service_layout")
                .getWindow().getDecorView();
        TextView phone = AppHost.find(screen, "game_sdk_call_phone");
        // The contacts arrive after the screen opens, so the test waits for the phone text before
        // checking it.
        AppHost.idleUntil(() -> phone.getText().toString().equals("4009800980"));
        assertEquals("4009800980", phone.getText().toString());
        assertEquals("09:00-21:00", AppHost.text(screen, "game_sdk_service_time_tv"));

        AppHost.click(screen, "game_sdk_call_phone");
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; no call is
        // placed.
        Intent dial = AppHost.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4009800980", dial.getDataString());

        AppHost.click(screen, "game_sdk_chat_service_layout");
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        // Installing a package under that name in the shadow package manager is enough for the
        // screen to find the app. The same click then starts the chat intent instead of toasting.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        AppHost.click(screen, "game_sdk_chat_service_layout");
        Intent chat = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800980980", chat.getDataString());
    }
}
