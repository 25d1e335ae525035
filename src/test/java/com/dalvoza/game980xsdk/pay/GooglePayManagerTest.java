/*
 * Drives the Google Play purchase path under Robolectric with the fake SdkServer set to pay state
 * 1. Before each test the server receives the public half of an RSA key pair made for that test,
 * and the manager singleton is cleared. Most tests log in, so billing is set up from the server's
 * key. A test can register an in-process IInAppBillingService stub that counts inventory queries,
 * records consumed tokens and lists whatever the test put in owned and ownedSignatures.
 * buyAndAnswer sends the Lua buy message and then returns the activity result Play would give.
 * Tests check consumed tokens, toasts, logged failure codes and the order of server requests.
 */
package com.dalvoza.game980xsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.dalvoza.game980xsdk.googlepay.BillingHelper;
import com.dalvoza.game980xsdk.googlepay.PurchaseUpdateReceiver;
import com.obletec.XyGame.twgp.BuyTest;
import com.obletec.XyGame.twgp.XyGame;
import com.zenvodor.xym.tw.host.AppHost;
import com.zenvodor.xym.tw.host.SdkServer;

import org.cocos2dx.platform.PlatformActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/** Google Play pay (pay_state 1) through BillingHelper, with no Play service or with one a test supplies. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayManagerTest {

    /**
     * Product id in every purchase JSON, and the id the last test passes straight to
     * startPurchase.
     */
    private static final String SKU = "com.zenvodor.xym.tw.coin1";

    private XyGame game;
    /**
     * Made in setup. Its public key goes to the server as the Google Play key and its private key
     * signs purchases, so only data signed with this pair matches the key billing is given.
     */
    private KeyPair play;
    /** What the test's billing service was asked: inventory queries, and the tokens it consumed. */
    private volatile int queries;
    /**
     * Tokens in the order consumePurchase received them. The list is synchronized so that adds
     * from the stub and reads from the test's assertions do not race.
     */
    private final List<String> consumed = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Purchase JSON that getPurchases reports as owned; ownedSignatures holds each one's signature
     * at the same index. Both start empty, so a plain login finds nothing owned.
     */
    private final ArrayList<String> owned = new ArrayList<>();
    private final ArrayList<String> ownedSignatures = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Clears recorded paths and queued refusals, then selects Google Play pay and drops any
        // manager a previous test left behind.
        SdkServer.reset();
        SdkServer.setPayState(1);
        forgetBilling();
        // With overlays allowed, login does not start the overlay permission screen, which would
        // otherwise show up as a started activity.
        ShadowSettings.setCanDrawOverlays(true);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        play = generator.generateKeyPair();
        // getEncoded gives the X.509 form of the public key; it is Base64-encoded the way the
        // server hands the key to the SDK.
        SdkServer.setGooglePayKey(Base64.getEncoder().encodeToString(play.getPublic().getEncoded()));
        game = AppHost.startGame();
    }

    /** The manager is a process-wide singleton that keeps its billing helper: no test starts or leaves one behind. */
    @After
    public void forgetBilling() {
        // Nulling the static field makes the next getInstance build a fresh manager. Setup calls
        // this as well, so a test starts with no billing helper even if an earlier teardown was
        // skipped.
        ReflectionHelpers.setStaticField(GooglePayManager.class, "instance", null);
    }

    /** Lets Play's billing service bind here: it supports billing, sells, lists what is owned and consumes. */
    private void registerPlayService() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent must match the action and package BillingHelper binds with. Without the
        // resolve info and bound service below, binding finds nothing and setup reports billing
        // unavailable, which the last test relies on for -1001.
        Intent bind = new Intent(BillingHelper.BIND_ACTION).setPackage(BillingHelper.VENDING_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = BillingHelper.VENDING_PACKAGE;
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), new IInAppBillingService.Stub() {
                    @Override
                    public int isBillingSupported(int apiVersion, String packageName, String type) {
                        // 0 is the billing OK response, so setup treats in-app billing as
                        // supported.
                        return 0;
                    }

                    @Override
                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                        Bundle buy = new Bundle();
                        buy.putInt(BillingHelper.RESPONSE_CODE, 0);
                        // The PendingIntent's target never runs. The test answers the request
                        // itself through callOnActivityResult, so only the response code and the
                        // presence of a buy intent matter.
                        buy.putParcelable(BillingHelper.BUY_INTENT, PendingIntent.getActivity(app, 0,
                                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
                        return buy;
                    }

                    @Override
                    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                        Bundle list = new Bundle();
                        // Passes the live lists, so purchases a test adds before login are what
                        // this query returns.
                        list.putStringArrayList(BillingHelper.INAPP_PURCHASE_DATA_LIST, owned);
                        list.putStringArrayList(BillingHelper.INAPP_DATA_SIGNATURE_LIST, ownedSignatures);
                        // Counted after the bundle is filled; logInWithPlay waits for a non-zero
                        // count to know setup reached the inventory query.
                        queries++;
                        return list;
                    }

                    @Override
                    public int consumePurchase(int apiVersion, String packageName, String token) {
                        consumed.add(token);
                        // Reports success for every token, so an empty consumed list can only mean
                        // consume was never called.
                        return 0;
                    }
                });
    }

    private static String purchase(String token) {
        // Only the token varies between purchases, and purchaseState 0 marks the purchase as paid,
        // so tests tell purchases apart by their token.
        return "{\"orderId\":\"GPA.0001\",\"packageName\":\"com.zenvodor.xym.tw\",\"productId\":\"" + SKU
                + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}";
    }

    private static String sign(KeyPair keys, String data) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, Base64-encoded. A signature made with any other key
        // pair fails verification against the server's key.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** Logs in, which sets billing up with the server's key and lets it look through what Play lists as owned. */
    private void logInWithPlay() {
        registerPlayService();
        AppHost.login("player01", "secret1");
        // The first inventory query shows setup has bound and initialised. The extra 300 ms lets
        // the handling of the owned list finish before the test goes on.
        AppHost.idleUntil(() -> queries > 0);
        AppHost.idle(300);
    }

    /** Lua 3, then answers the purchase screen Play opened with the signed purchase, as Play would. */
    private void buyAndAnswer(String data, String signature) {
        // Lua message 3 with BuyTest.ORDER starts a purchase. The test then waits until the game
        // has launched the buy intent through startIntentSenderForResult.
        PlatformActivity.sendMsgToJava(3, 3, BuyTest.ORDER);
        AppHost.idleUntil(() -> shadowOf(game).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
        Intent answer = new Intent().putExtra(BillingHelper.RESPONSE_CODE, 0)
                .putExtra(BillingHelper.INAPP_PURCHASE_DATA, data).putExtra(BillingHelper.INAPP_DATA_SIGNATURE, signature);
        // Sent back under the request's own code so the game routes it to billing; RESULT_OK plus
        // response code 0 means Play reports the purchase made.
        shadowOf(game).callOnActivityResult(request.requestCode, Activity.RESULT_OK, answer);
    }

    /** The reason XyGame logged for the latest failed Google Play purchase, or null. */
    private static String lastFailure() {
        String reason = null;
        // Scans every log line under "tag" and keeps the last match, so the latest failure wins.
        // Returns null when nothing has failed yet.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag")) {
            if (item.msg.startsWith("googlePay fail:")) {
                reason = item.msg.substring("googlePay fail:".length());
            }
        }
        return reason;
    }

    @Test
    public void aPaidPurchaseIsVerifiedConsumedAndSentForServerVerification() throws Exception {
        logInWithPlay();
        String data = purchase("token-1");
        buyAndAnswer(data, sign(play, data));
        // Waits until the purchase has been sent to the server for verification, after it has been
        // checked locally and consumed.
        AppHost.idleUntil(() -> SdkServer.paths().contains("v1/pay/googlepayverify"));

        // Exactly one consume, with the purchase's own token.
        assertEquals(Collections.singletonList("token-1"), consumed);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Setup runs again when billing is set up again: Play's purchase updates keep one receiver.
        GooglePayManager.getInstance().init(game);
        // Counts registered receivers of this type; calling init a second time must not add
        // another one.
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            receivers += wrapper.getBroadcastReceiver() instanceof PurchaseUpdateReceiver ? 1 : 0;
        }
        assertEquals(1, receivers);
        // The order is created on the server before the purchase goes for verification.
        assertTrue(SdkServer.paths().indexOf("v1/pay/unifiedorder") < SdkServer.paths().indexOf("v1/pay/googlepayverify"));
    }

    @Test
    public void aPurchaseWhoseSignatureDoesNotVerifyIsNotConsumed() throws Exception {
        // The generator's default key size; what matters is that this pair is not the one whose
        // public key the server gave out.
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = purchase("token-2");
        String forged = sign(other, data);

        // Owned at login with a forged signature, then bought with one: neither is consumed.
        owned.add(data);
        ownedSignatures.add(forged);
        logInWithPlay();
        buyAndAnswer(data, forged);
        // Gives any consume or verify request that would follow time to happen, so the empty
        // results below are meaningful.
        AppHost.idle(300);

        assertEquals(Collections.emptyList(), consumed);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // -1004 is the code logged when the signature does not verify.
        assertTrue(lastFailure().contains("-1004"));
        assertFalse(SdkServer.paths().contains("v1/pay/googlepayverify"));
    }

    @Test
    public void withoutBillingSetUpThePurchaseFailsWithItsReason() {
        // -1000: the Google Play info was refused at login, so billing was never set up; buying asks for it again.
        SdkServer.refuseNext("v1/pay/goolepayinfo", 500, "服务器繁忙");
        AppHost.login("player01", "secret1");
        AppHost.idle(300);
        PlatformActivity.sendMsgToJava(3, 3, BuyTest.ORDER);
        AppHost.idleUntil(() -> lastFailure() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(lastFailure().startsWith("-1000:"));
        // A count of two shows the purchase requested the Google Play info again after the refusal
        // at login.
        AppHost.idleUntil(() -> Collections.frequency(SdkServer.paths(), "v1/pay/goolepayinfo") == 2);
        AppHost.idle(300);

        // -1001: no Play service here, so setup answered "billing unavailable".
        PlatformActivity.sendMsgToJava(3, 3, BuyTest.ORDER);
        // No Play service was registered in this test, so setup from that second info request ends
        // in -1001.
        AppHost.idleUntil(() -> lastFailure().startsWith("-1001:"));
        assertTrue(lastFailure().startsWith("-1001:"));

        // -1003: a purchase while setup is still binding to Play.
        forgetBilling();
        registerPlayService();
        // Starts at 1 so that a value of -1003 proves the callback ran inside startPurchase. No
        // idle runs between init and startPurchase, so the bind to the stub has not completed yet.
        int[] response = {1};
        GooglePayManager.getInstance().init(game);
        GooglePayManager.getInstance().startPurchase(game, SKU, "payload", (result, purchase) -> response[0] = result.getResponse());
        assertEquals(-1003, response[0]);
    }
}
