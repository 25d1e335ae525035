/*
 * Checks under Robolectric that the user centre shows the account data the test server returns,
 * not the copy saved at login, and that each entry starts the expected screen. The test logs in
 * through AppHost and zeroes the saved coin count, so a reading of 120.0 can only come from the
 * server. It then opens the centre and reads labels by resource name. A table of view id and
 * activity name pairs drives the click checks, and the real-name entry only shows a toast.
 */
package com.dalvoza.game980xsdk.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.zenvodor.xym.tw.host.AppHost;
import com.zenvodor.xym.tw.host.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The float menu's user entry opens the user centre; it shows the server's data and opens each screen. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    @Test
    public void theUserCentreShowsTheServersDataAndEachEntryOpensItsScreen() {
        AppHost.loggedIn();
        AppHost.idle(0);
        // Coins saved at login go stale (a purchase since): the centre shows the server's.
        UserInfo saved = LoginPrefs.getUserInfo();
        // With the saved coins at 0, the label cannot show 120.0 from the saved copy, so the wait
        // below also proves the server was asked.
        saved.setPoint(0);
        LoginPrefs.saveUserInfo(saved);
        View user = AppHost.userCentre().getWindow().getDecorView();
        // The server's answer arrives after the screen opens, so the test waits on the coin label
        // itself rather than on a fixed delay.
        AppHost.idleUntil(() -> AppHost.text(user, "game_sdk_platform_coin").equals("120.0"));

        assertEquals("120.0", AppHost.text(user, "game_sdk_platform_coin"));
        assertEquals("ID-" + SdkServer.SAMPLE_MEMBER, AppHost.text(user, "game_sdk_user_id_tv"));
        assertEquals("xym_player", AppHost.text(user, "game_sdk_user_tv"));
        // The label shows the phone number masked, while the extras checked below carry the full
        // number.
        assertEquals("091****678", AppHost.text(user, "game_sdk_phone_tv"));
        assertEquals("player@example.com", AppHost.text(user, "game_sdk_email_tv"));

        // Each row pairs a clickable view id with the simple name of the activity it must start,
        // in UserActivity's own package.
        String[][] entries = {{"game_sdk_change_iv", "ChangeNickNameActivity"}, {"game_sdk_phone_layout", "PhoneActivity"},
                {"game_sdk_safe_layout", "EmailActivity"}, {"game_sdk_update_layout", "UpdatePwdActivity"},
                {"game_sdk_package_layout", "PackageGiftActivity"}, {"game_sdk_consume_layout", "ConsumeActivity"},
                {"game_sdk_service_layout", "ServiceActivity"}};
        for (String[] entry : entries) {
            AppHost.click(user, entry[0]);
            // Taking the started intent off the queue here keeps each row's check tied to its own
            // click.
            Intent started = AppHost.nextStarted();
            assertEquals(UserActivity.class.getPackage().getName() + "." + entry[1], started.getComponent().getClassName());
            // These two screens are also handed the UserInfo as a serializable "user" extra, and
            // its tel is unmasked.
            if (entry[1].endsWith("PhoneActivity") || entry[1].equals("EmailActivity")) {
                assertEquals("0912345678", ((UserInfo) started.getSerializableExtra("user")).getTel());
            }
        }
        // This entry starts nothing that is checked here; it only shows the asserted toast.
        AppHost.click(user, "game_sdk_real_name_layout");
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
    }
}
