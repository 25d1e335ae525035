/*
 * Logs in through the fake server before each test and waits until the product id list is set. It
 * then checks which requests carried a Bearer header. It also checks that an expired token met
 * while the user centre is open finishes that screen, shows the expiry toast, answers Lua with 6
 * and restarts at the splash. Last, it checks that the cookie jar replaces a cookie only by its
 * name.
 */
package com.dalvoza.game980xsdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.pay.GooglePayManager;
import com.dalvoza.game980xsdk.ui.UserActivity;
import com.obletec.XyGame.twgp.SplashActivity;
import com.obletec.XyGame.twgp.XyGame;
import com.zenvodor.xym.tw.host.AppHost;
import com.zenvodor.xym.tw.host.SdkServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.platform.PlatformActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Member requests carry the login's token; a 401 answer ends the login. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private XyGame game;

    @Before
    public void logIn() {
        SdkServer.reset();
        // Clearing the product ids first lets the wait below notice when the login sets them
        // again.
        GooglePayManager.getInstance().setProductIds(null);
        game = AppHost.startGame();
        PlatformActivity.sendMsgToJava(6, 6, "");
        AppHost.login("player01", "secret1");
        AppHost.idleUntil(() -> GooglePayManager.getInstance().getProductIds() != null);
        Cocos2dxLuaJavaBridge.calls.clear();
        AppHost.nextStarted();
    }

    @Test
    public void onlyMemberRequestsCarryTheToken() {
        String bearer = "Bearer " + LoginPrefs.getAccessToken();
        int member = 0;
        for (SdkServer.Request request : SdkServer.requests()) {
            // Paths under v1/public/ must carry no Authorization header; every other path must
            // carry "Bearer " plus the stored access token.
            if (request.path.startsWith("v1/public/")) {
                assertNull(request.toString(), request.authorization);
            } else {
                assertEquals(request.toString(), bearer, request.authorization);
                member++;
            }
        }
        assertTrue(SdkServer.paths().contains("v1/public/login"));
        assertEquals(2, member); // push-login-log and goolepayinfo
    }

    @Test
    public void anExpiredLoginClosesTheSdkScreensLogsOutAndSaysSo() {
        // Makes the server treat current tokens as expired, so the member request the user centre
        // makes gets the expiry answer.
        SdkServer.expireTokens();
        UserActivity user = AppHost.open(new Intent(game, UserActivity.class));
        AppHost.idleUntil(user::isFinishing);

        assertTrue(user.isFinishing());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("6: ", Cocos2dxLuaJavaBridge.calls.get(0));
        assertEquals(SplashActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aLaterCookieReplacesOnlyTheOneOfItsName() {
        MemoryCookieJar jar = new MemoryCookieJar();
        HttpUrl url = HttpUrl.parse(ApiUrls.BASE_URL);
        // Two cookies are saved, then a second response has only lang: session=a stays and lang=zh
        // becomes lang=en.
        jar.saveFromResponse(url, Arrays.asList(Cookie.parse(url, "session=a"), Cookie.parse(url, "lang=zh")));
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "lang=en")));
        Set<String> sent = new HashSet<>();
        for (Cookie cookie : jar.loadForRequest(url)) {
            sent.add(cookie.name() + "=" + cookie.value());
        }
        assertEquals(new HashSet<>(Arrays.asList("session=a", "lang=en")), sent);
    }
}
