/*
 * Checks that XyGame.addShortcut and delShortcut send the launcher's INSTALL_SHORTCUT and
 * UNINSTALL_SHORTCUT broadcasts. The two intents are read back from the application's recorded
 * broadcasts, install first and uninstall second. Their extras carry the name, the icon, the
 * no-duplicate flag, and a MAIN launch intent aimed at SplashActivity.
 */
package org.cocos2dx.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.obletec.XyGame.twgp.SplashActivity;
import com.obletec.XyGame.twgp.XyGame;
import com.zenvodor.xym.tw.R;
import com.zenvodor.xym.tw.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The game asks the launcher to install and to remove its shortcut. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Test
    public void shortcutsAreInstalledAndRemovedThroughTheLaunchersBroadcasts() {
        XyGame game = AppHost.startGame();
        ComponentName splash = new ComponentName(game, SplashActivity.class);
        game.addShortcut("西游", R.mipmap.icon, SplashActivity.class.getName());
        game.delShortcut("西游", SplashActivity.class.getName());

        List<Intent> sent = shadowOf(game.getApplication()).getBroadcastIntents();
        // The last two recorded broadcasts come from the two calls, in call order; any earlier
        // broadcasts are ignored.
        Intent add = sent.get(sent.size() - 2);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
        assertEquals("西游", add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The default of true means a missing duplicate extra would fail this check.
        assertFalse(add.getBooleanExtra("duplicate", true));
        Intent.ShortcutIconResource icon = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon is carried as a resource name, so it is compared with the name of the same
        // resource id.
        assertEquals(game.getResources().getResourceName(R.mipmap.icon), icon.resourceName);
        Intent launch = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals(splash, launch.getComponent());

        Intent del = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", del.getAction());
        assertEquals("西游", del.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // Removal names the same target component as the install.
        assertEquals(splash, ((Intent) del.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent());
    }
}
