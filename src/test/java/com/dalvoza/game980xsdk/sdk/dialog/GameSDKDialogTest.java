/*
 * Opens the login dialog through Lua message 2 and moves through its pages using each page's own
 * controls. After every click the test checks which single child of the dialog's frame is visible.
 * Helpers look views up by resource name through ResourceUtil on the visible page, and idle the
 * main looper after a click so the page switch has happened before the next check.
 */
package com.dalvoza.game980xsdk.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvoza.game980xsdk.fragment.AccountRegisterFragment;
import com.dalvoza.game980xsdk.sdk.base.BaseView;
import com.dalvoza.game980xsdk.sdk.view.ForgotPasswordView;
import com.dalvoza.game980xsdk.sdk.view.LoginView;
import com.dalvoza.game980xsdk.sdk.view.RegisterView;
import com.dalvoza.game980xsdk.sdk.view.RegisterView2;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.obletec.XyGame.twgp.XyGame;
import com.zenvodor.xym.tw.host.AppHost;

import org.cocos2dx.platform.PlatformActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login dialog Lua opens moves between its four pages by the pages' own buttons. */
@RunWith(RobolectricTestRunner.class)
public class GameSDKDialogTest {

    /**
     * Set at the start of the test; every helper reads the dialog through it.
     */
    private GameSDKDialog dialog;

    @Test
    public void loginDialogSwitchesBetweenItsFourPages() {
        XyGame game = AppHost.startGame();
        PlatformActivity.sendMsgToJava(2, 1, "");
        AppHost.idle(200);
        // The dialog fragment is looked up under the empty tag it is added with.
        dialog = (GameSDKDialog) game.getFragmentManager().findFragmentByTag("");
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(shown() instanceof LoginView);

        // One-key register: its close icon returns to the login page (as every page's close() does).
        click("game_sdk_one_register_tv");
        assertTrue(shown() instanceof RegisterView);
        click("game_sdk_close_iv");
        assertTrue(shown() instanceof LoginView);

        // Register: opens on the phone / email tab; the tabs switch the pager; back returns to login.
        click("game_sdk_register_layout");
        assertTrue(shown() instanceof RegisterView2);
        // Index 0 is the phone / email tab and 1 the account tab; the tab text colours below mark
        // which one is selected.
        assertEquals(0, pager().getCurrentItem());
        click("game_sdk_account_register_tv");
        assertEquals(1, pager().getCurrentItem());
        assertEquals(color("black"), tab("game_sdk_account_register_tv").getCurrentTextColor());
        assertEquals(color("register_normal_color"), tab("game_sdk_phone_register_tv").getCurrentTextColor());
        // The back button is taken from the account fragment's own view rather than from the
        // visible page.
        accountFragment().getView().findViewById(ResourceUtil.getViewId("game_sdk_back_login_layout")).performClick();
        AppHost.idle(0);
        assertTrue(shown() instanceof LoginView);
        // Coming back resets it to the phone tab.
        click("game_sdk_register_layout");
        assertEquals(0, pager().getCurrentItem());
        assertEquals(color("black"), tab("game_sdk_phone_register_tv").getCurrentTextColor());
        click("game_sdk_close_iv");

        click("game_sdk_forgot_tv");
        assertTrue(shown() instanceof ForgotPasswordView);
        click("game_sdk_close_iv");

        // The login page's close icon closes the whole dialog.
        click("game_sdk_close_iv");
        assertFalse(dialog.isAdded());
    }

    /** The one page of the dialog that is visible. */
    private BaseView shown() {
        // The dialog's root view is a frame holding every page. The assertNull fails as soon as a
        // second visible page turns up, so at most one may show; the result is null if none is
        // visible.
        ViewGroup frame = (ViewGroup) dialog.getView();
        BaseView shown = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertNull(shown);
                shown = (BaseView) frame.getChildAt(i);
            }
        }
        return shown;
    }

    private void click(String id) {
        shown().findViewById(ResourceUtil.getViewId(id)).performClick();
        // Running posted work lets the click's page switch take effect before the next lookup.
        AppHost.idle(0);
    }

    private TextView tab(String id) {
        return (TextView) shown().findViewById(ResourceUtil.getViewId(id));
    }

    private ViewPager pager() {
        // Looks the pager up by an id equal to the string's hashCode, the id the pager is expected
        // to carry, not a resource id.
        return (ViewPager) shown().findViewById("REGISTER_VP".hashCode());
    }

    private int color(String name) {
        // Resolves a colour resource by name for comparison with a tab's current text colour.
        return dialog.getResources().getColor(ResourceUtil.getColorId(name));
    }

    private AccountRegisterFragment accountFragment() {
        // Returns the first AccountRegisterFragment among the dialog's child fragments, and fails
        // the test with an AssertionError if there is none.
        for (Fragment fragment : dialog.getChildFragmentManager().getFragments()) {
            if (fragment instanceof AccountRegisterFragment) {
                return (AccountRegisterFragment) fragment;
            }
        }
        throw new AssertionError("no account register fragment");
    }
}
