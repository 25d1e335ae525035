/*
 * Tests the gift pack screen opened from the user centre. A ViewPager holds two fragment pages,
 * each with its own list. On the pack list, claiming a pack turns its button to claimed; on my
 * gifts, a claimed pack's button opens a dialog showing its code. The list helper picks the
 * fragment of a given class from the activity's fragment manager and waits for its rows. One test
 * follows a claim from the first page to the second; the other checks refusals and repeated clicks
 * on the first page.
 */
package com.dalvoza.game980xsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvoza.game980xsdk.fragment.MyGiftFragment;
import com.dalvoza.game980xsdk.fragment.PackageGiftListFragment;
import com.dalvoza.game980xsdk.sdk.dialog.PackGiftDialog;
import com.zenvodor.xym.tw.host.AppHost;
import com.zenvodor.xym.tw.host.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Gift packs from the user centre: the list, claiming, my gifts with their code, the tabs. */
@RunWith(RobolectricTestRunner.class)
public class PackageGiftActivityTest {

    /**
     * The same id names the claim button on pack rows and the view button on my-gift rows.
     */
    private static final String BUTTON = "game_sdk_get_package_gift_btn";

    private Activity screen;
    private View root;

    @Before
    public void open() {
        AppHost.loggedIn();
        screen = AppHost.openFrom(AppHost.userCentre().getWindow().getDecorView(), "game_sdk_package_layout");
        root = screen.getWindow().getDecorView();
    }

    /** The list of the page that fragment class shows, once it holds rows rows. */
    private ListView list(Class<? extends Fragment> page, int rows) {
        // Both pager pages can be attached at once, so the fragment is picked by class, not by
        // position.
        for (Fragment fragment : screen.getFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                ListView list = AppHost.find(fragment.getView(), "game_sdk_package_gift_lv");
                // Rows appear only once the fragment's list is filled, so the count is polled.
                // getChildCount counts rows that are laid out, not adapter items.
                AppHost.idleUntil(() -> list.getChildCount() == rows);
                assertEquals(rows, list.getChildCount());
                return list;
            }
        }
        // Thrown when no fragment of that class is attached, so the test fails with the class
        // named.
        throw new AssertionError(page + " not shown");
    }

    @Test
    public void aClaimedPackTurnsClaimedAndMyGiftsShowsItsCodeInTheDialog() {
        ListView packs = list(PackageGiftListFragment.class, 3);
        assertEquals("新手礼包", AppHost.text(packs.getChildAt(0), "game_sdk_pack_title_tv"));
        assertEquals("领取", AppHost.text(packs.getChildAt(0), BUTTON));
        AppHost.click(packs.getChildAt(0), BUTTON);
        AppHost.awaitToast("领取成功");
        // The short idle lets the row show its new button text after the toast.
        AppHost.idle(50);
        assertEquals("已领取", AppHost.text(packs.getChildAt(0), BUTTON));

        // The pager is the gift layout's first child. Tapping the my-gifts tab moves it to page 1,
        // and the pack-list tab moves it back to 0.
        ViewPager pager = (ViewPager) AppHost.<ViewGroup>find(root, "game_sdk_pack_gift_layout").getChildAt(0);
        AppHost.click(root, "game_sdk_my_gift_tv");
        assertEquals(1, pager.getCurrentItem());
        ListView mine = list(MyGiftFragment.class, 1);
        AppHost.click(mine.getChildAt(0), BUTTON);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(PackGiftDialog.class, dialog.getClass());
        assertEquals("新手礼包", AppHost.text(dialog.getWindow().getDecorView(), "game_sdk_gift_title_tv"));
        // The dialog shows the code of the pack claimed just before, and its OK button dismisses
        // it.
        assertEquals("XYM9801GIFT", AppHost.text(dialog.getWindow().getDecorView(), "game_sdk_gift_code_tv"));
        AppHost.click(dialog.getWindow().getDecorView(), "game_sdk_gift_ok_tv");
        assertFalse(dialog.isShowing());

        AppHost.click(root, "game_sdk_package_gift_tv");
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aRefusedClaimLeavesThePackClaimableAndAClaimedOneSendsNothing() {
        ListView packs = list(PackageGiftListFragment.class, 3);
        // Only the second pack's first claim is refused, so its button keeps the claimable text.
        SdkServer.refuseNext("v1/pack/get-pack", 10050, "礼包已过期");
        AppHost.click(packs.getChildAt(1), BUTTON);
        AppHost.awaitToast("礼包已过期");
        AppHost.idle(50);
        assertEquals("领取", AppHost.text(packs.getChildAt(1), BUTTON));

        AppHost.click(packs.getChildAt(1), BUTTON);
        AppHost.awaitToast("领取成功");
        AppHost.idle(50);
        assertEquals("已领取", AppHost.text(packs.getChildAt(1), BUTTON));
        // A click on a pack already claimed sends no request: of three clicks, only two reached
        // get-pack.
        AppHost.click(packs.getChildAt(1), BUTTON);
        AppHost.idle(200);
        assertEquals(2, Collections.frequency(SdkServer.paths(), "v1/pack/get-pack"));
    }
}
