package org.cocos2dx.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obletec.XyGame.twgp.XyGame;
import com.zenvodor.xym.tw.host.AppHost;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Lua messages reach their hooks; one callback is kept per id; all are released on destroy. */
@RunWith(RobolectricTestRunner.class)
public class LuaBridgeTest {

    @Before
    public void clearLua() {
        Cocos2dxLuaJavaBridge.calls.clear();
        Cocos2dxLuaJavaBridge.released.clear();
    }

    @Test
    public void messagesReachTheirHooksAndCallbacksAreKeptOnePerId() {
        ActivityController<XyGame> controller = Robolectric.buildActivity(XyGame.class).setup();

        // 6 sets the logout callback; a second 6 replaces (and releases) the first.
        PlatformActivity.sendMsgToJava(6, 11, null);
        PlatformActivity.sendMsgToJava(6.0f, 12, null);
        AppHost.idle(0);
        assertEquals(Arrays.asList(11), Cocos2dxLuaJavaBridge.released);

        // An unknown id is only logged; 5 with null params gets "" and sends nothing.
        PlatformActivity.sendMsgToJava(99, 13, "x");
        PlatformActivity.sendMsgToJava(5, 0, null);
        AppHost.idle(0);
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());

        // 4 logs out: the logout callback set by 4 gets "".
        PlatformActivity.sendMsgToJava(4, 14, null);
        AppHost.idle(0);
        assertEquals(Arrays.asList("14: "), Cocos2dxLuaJavaBridge.calls);

        Cocos2dxLuaJavaBridge.released.clear();
        controller.pause().stop().destroy();
        assertTrue(Cocos2dxLuaJavaBridge.released.containsAll(Arrays.asList(12, 13, 14)));
    }
}
