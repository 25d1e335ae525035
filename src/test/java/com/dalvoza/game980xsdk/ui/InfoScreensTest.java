/*
 * Opens three simple screens straight from intents and checks that each shows its layout, by
 * reading the first text in its view tree. The safe centre is read from the activity's content
 * root. The other two use a title frame: the title TextView is compared with a string resource,
 * and the frame's content area must hold exactly one child.
 */
package com.dalvoza.game980xsdk.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.zenvodor.xym.tw.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The info screens open and show their layout. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void safeNameVerifiedAndUpdatePwdStepTwoShowTheirLayout() {
        AppHost.startGame();

        Activity safe = open(SafeActivity.class);
        assertEquals("安全中心", firstText((ViewGroup) safe.findViewById(android.R.id.content)));

        Activity verified = open(NameVerifiedActivity.class);
        // The expected title is looked up by resource name through ResourceUtil, so the test
        // follows the resource text rather than a literal.
        assertEquals(verified.getString(ResourceUtil.getStringId("game_sdk_name_auth")), title(verified));
        assertEquals("实名认证暂未开放", firstText(content(verified)));

        Activity stepTwo = open(UpdatePwdSteupTwoAct.class);
        assertEquals(stepTwo.getString(ResourceUtil.getStringId("game_sdk_item_update_pwd")), title(stepTwo));
        assertEquals("修改密码：第二步", firstText(content(stepTwo)));
    }

    private static Activity open(Class<? extends Activity> cls) {
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(ResourceUtil.getViewId("game_sdk_title_tv"))).getText().toString();
    }

    /** The title frame's content area, which holds the screen's own layout. */
    private static ViewGroup content(Activity activity) {
        ViewGroup frame = (ViewGroup) activity.findViewById(ResourceUtil.getViewId("game_sdk_content_layout"));
        // Exactly one child: the screen's own layout, placed under the title frame with nothing
        // beside it.
        assertEquals(1, frame.getChildCount());
        return frame;
    }

    /**
     * Searches depth-first in child order. A TextView is returned as soon as it is met, a nested
     * group is searched before its later siblings, and null means the subtree has no TextView.
     * Empty text still counts as a result.
     */
    private static String firstText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                return ((TextView) group.getChildAt(i)).getText().toString();
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                String text = firstText((ViewGroup) group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
