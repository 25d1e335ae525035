/*
 * Drives Google Play purchases of consumable products through BillingHelper and reports each
 * outcome to a game-supplied listener. init creates the helper and runs setup with an inventory
 * query, which consumes a leftover owned purchase. pay runs setup again and then calls
 * startPurchase, which launches the purchase flow. A finished purchase is signature-checked with
 * the stored public key and consumed, and each successful consume posts the purchase's signature
 * and JSON to the game server. setPublicKey and setProductIds must be called before init, because
 * the callbacks read that shared state.
 */
package com.dalvoza.game980xsdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.googlepay.BillingHelper;
import com.dalvoza.game980xsdk.googlepay.BillingResult;
import com.dalvoza.game980xsdk.googlepay.GooglePayMessages;
import com.dalvoza.game980xsdk.googlepay.GooglePayResult;
import com.dalvoza.game980xsdk.googlepay.Inventory;
import com.dalvoza.game980xsdk.googlepay.OnGooglePayListener;
import com.dalvoza.game980xsdk.googlepay.PurchaseUpdateReceiver;
import com.dalvoza.game980xsdk.googlepay.Purchase;
import com.dalvoza.game980xsdk.googlepay.Security;
import com.dalvoza.game980xsdk.net.ApiRequests;
import com.dalvoza.game980xsdk.net.ApiUrls;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements PurchaseUpdateListener so that the broadcast receiver registered during setup can
 * call onPurchasesUpdated.
 */
public class GooglePayManager implements PurchaseUpdateReceiver.PurchaseUpdateListener {


    /**
     * Google支付
     */
    private BillingHelper billingHelper;
    /**
     * Request code for the purchase screen. Results must be routed through onActivityResult to
     * reach billingHelper.
     */
    private static final int REQUEST_CODE = 10001;
    /**
     * Set true when the first setup callback arrives, whether setup succeeded or failed, and never
     * reset. startPurchase refuses to launch until then and relies on isReady to detect a failed
     * setup.
     */
    private boolean setupDone = false;
    /**
     * Created and registered at most once; later setups find it non-null and skip registration.
     */
    private PurchaseUpdateReceiver receiver;
    /**
     * Context stored by init and used for the server verification request.
     */
    private Context context;

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static GooglePayManager instance;
    /**
     * Google支付
     */
    private OnGooglePayListener listener;
    /**
     * Product ids that the inventory listener scans in order; while this is null, inventory
     * results are ignored.
     */
    private List<String> productIds;
    /**
     * Passed to BillingHelper when init constructs it, and read again by verifyPurchase on each
     * check, so it must be set before init.
     */
    private String publicKey;


    //查询订单的监听
    private BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener(){

        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Logger.getInstance().trace("查询订单");

            if (billingHelper == null) {
                return;
            }

            if (result.isFailure()) {
                Logger.getInstance().trace("查询订单失败" + result);
                return;
            }
            else {
                Logger.getInstance().trace("查询订单成功");
            }

            // With no product ids there is nothing to look up, so the inventory is left untouched.
            if (productIds == null) {
                return;
            }

            //根据商品id获取未消费商品，并自动消费
            for (String productId : productIds) {
                // Only the first product id with an owned purchase is handled per query, because
                // the loop breaks after it whether or not the signature verifies. With ids [a, b,
                // c] and owned purchases for b and c, only b is consumed now; c waits for a later
                // query, such as the one onPurchasesUpdated triggers.
                Logger.getInstance().trace("根据商品id获取未消费商品。");
                Purchase purchase = inventory.getPurchase(productId);
                if(purchase != null){
                    Logger.getInstance().trace("订单有未消費的商品,消费它");
                    // A purchase that fails verification is left unconsumed, and it still ends the
                    // loop.
                    if (verifyPurchase(purchase)) {
                        consumePurchase(purchase);
                    }
                    break;
                }
            }


        }
    };
    //购买的监听
    private BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Logger.getInstance().trace("购买: " + result + ", purchase: " + purchase);

            if (billingHelper == null) {
                return;
            }


            // A failed flow goes straight to the listener with the helper's response code and
            // message, and nothing is consumed.
            if (result.isFailure()) {
                Logger.getInstance().trace("购买失败:" + result);
                GooglePayResult payResult = new GooglePayResult(result.getResponse(), result.getMessage());
                if (listener != null) {
                    listener.onGooglePayListenerFinished(payResult, purchase);
                }
                return;
            }
            else if (!verifyPurchase(purchase)) {  //验证签名
                // A purchase whose signature fails verification is neither consumed nor reported
                // to the listener.
                Logger.getInstance().trace("购买错误，认证失败:");
                return;
            }

            //自动消费
            consumePurchase(purchase);

            // consumePurchase only starts an asynchronous consume, so this log runs before the
            // consume result; the listener learns the outcome from consumeListener.
            Logger.getInstance().trace("购买成功.");
        }
    };
    //消费的监听
    private BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            Logger.getInstance().trace("消费. Purchase: " + purchase + ", result: " + result);

            if (billingHelper == null) {
                return;
            }

            // The listener hears every consume outcome, success or failure. That includes consumes
            // started by the inventory query at init, when no listener may be set yet.
            GooglePayResult payResult = new GooglePayResult(result.getResponse(), result.getMessage());
            if (listener != null) {
                listener.onGooglePayListenerFinished(payResult, purchase);
            }

            // Only a consumed purchase is sent to the game server. A purchase whose consume failed
            // stays owned and can be picked up by a later inventory query.
            if (result.isSuccess()) {  //消费成功，提示获得点
                Logger.getInstance().trace("消费成功，加点");
                verifyPurchaseOnServer(purchase);

            }
            else {
                Logger.getInstance().trace("消费失败：" + result);
            }
        }
    };

    /**
     * Starts BillingHelper setup and branches in its callback. With queryInventory false, a
     * successful setup queries the inventory so leftovers get consumed. With queryInventory true,
     * it starts the purchase for productId, or reports a failed setup as ERROR_INIT_FAILED.
     * billingHelper must already exist, because startSetup is called on it directly.
     */
    private synchronized void setupGooglePay(final Activity activity, final boolean queryInventory, final String productId, final String developerPayload, final OnGooglePayListener listener) {
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {

            @Override
            public void onSetupFinished(BillingResult result) {
                Logger.getInstance().trace("谷歌支付初始化");

                // Set before the null check and for failed results too, so startPurchase moves
                // past its initializing check after any setup attempt.
                setupDone = true;
                if (billingHelper == null) {
                    return;
                }

                if (!queryInventory) {
                    if (!result.isSuccess()) {
                        Logger.getInstance().trace("谷歌支付初始化失败");
                        return;
                    }

                    // 初始化成功
                    Logger.getInstance().trace("谷歌支付初始化成功.查看订单");

                    //查看库存
                    try {
                        billingHelper.queryInventoryAsync(inventoryListener);
                    } catch (BillingHelper.AsyncInProgressException ex) {
                        Logger.getInstance().trace("查询库存时出错。另一个异步操作正在进行中。");
                    }


                } else {
                    if (!result.isSuccess()) {
                        Logger.getInstance().trace("谷歌支付初始化失败");
                        // The failure goes to the stored listener field. startPurchase has not run
                        // on this path yet, so the field still holds the listener from an earlier
                        // purchase, if any.
                        GooglePayResult payResult = new GooglePayResult(GooglePayMessages.ERROR_INIT_FAILED);
                        if (GooglePayManager.this.listener != null) {
                            GooglePayManager.this.listener.onGooglePayListenerFinished(payResult, null);
                        }
                        return;
                    }

                    // startPurchase repeats the readiness and busy checks before launching the
                    // flow.
                    startPurchase(activity, productId, developerPayload, listener);
                }

                //注册广播，只注册一次，注册在 Application 上
                if (receiver == null) {
                    // Registered on the application context so the registration does not depend on
                    // the activity's lifetime.
                    receiver = new PurchaseUpdateReceiver(GooglePayManager.this);
                    IntentFilter intentFilter = new IntentFilter(PurchaseUpdateReceiver.ACTION_PURCHASES_UPDATED);
                    activity.getApplicationContext().registerReceiver(receiver, intentFilter);
                }

            }
        });
    }

    /**
     * Starts an asynchronous consume whose result arrives in consumeListener. If another helper
     * operation is running, the consume is skipped and only logged, and the purchase stays owned
     * until a later inventory query.
     */
    private synchronized void consumePurchase(Purchase purchase) {

        try {
            Logger.getInstance().trace("消费商品:" + purchase);
            billingHelper.consumeAsync(purchase, consumeListener);
        } catch (BillingHelper.AsyncInProgressException ex) {
            Logger.getInstance().trace("消费失败，其他异步操作还在进行");
        }
    }

    /**
     * Creates the shared instance on the first call; later calls return the same object with all
     * its state.
     */
    public static GooglePayManager getInstance() {

        if (instance == null) {
            instance = new GooglePayManager();
        }

        return instance;
    }


    /**
     * Posts the purchase signature and original JSON to GOOGLE_PAY_VERIFY_URL using the context
     * stored by init. Request failures are ignored and a successful response is only logged, so
     * nothing in this class reacts to the server's answer.
     */
    private void verifyPurchaseOnServer(Purchase purchase) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("signtureTemp", purchase.getSignature());
            jsonObject.put("signtureDataTemp", purchase.getOriginalJson());

            //通知游戏服务器进行校验
            String url = ApiUrls.GOOGLE_PAY_VERIFY_URL;
            ApiRequests.sendRequest(context,url, jsonObject.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An OkHttp response body can be read only once, and this log reads it.
                    Logger.getInstance().trace("APP_GOOGLEPAY_VERIFY:" + response.body().string());

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //验证签名
    private boolean verifyPurchase(Purchase purchase) {
        // Returns true only when Security.verifyPurchase accepts the purchase's signature over its
        // original JSON under the current publicKey.
        Logger.getInstance().verbose("purchase:" + purchase);
        // Verify signature.
        if (Security.verifyPurchase(this.publicKey, purchase.getOriginalJson(), purchase.getSignature())) {
            Logger.getInstance().verbose("verifyDeveloperPayload:true");
            return true;
        }
        else {
            Logger.getInstance().verbose("verifyDeveloperPayload:false");
            return false;
        }


    }


	/**
	 * Called by the receiver that setup registers; it re-runs the inventory query so newly owned
	 * purchases go through the same consume path. The receiver exists only after setup has run on
	 * a non-null helper, so billingHelper is set by the time this is called.
	 */
	@Override
    public void onPurchasesUpdated() {
        // purchases were updated, re-query the inventory
        Logger.getInstance().trace("Received broadcast notification. Querying inventory.");

        try {
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (BillingHelper.AsyncInProgressException ex) {
            Logger.getInstance().trace("查询库存时出错。另一个异步操作正在进行中。");
        }
    }
    /**
     * Runs a fresh helper setup on every call and starts the purchase from the setup callback, so
     * the result reaches the listener asynchronously.
     */
    public void pay(Activity activity, String productId, String developerPayload, OnGooglePayListener listener){

        setupGooglePay(activity,true,productId,developerPayload,listener);

    }
    /**
     * Stores the context, builds the helper once with the current publicKey, then runs setup with
     * an inventory query. checkPendingPurchases casts the context to Activity, so it must be an
     * Activity. Calling init again reuses the existing helper but repeats setup and the query.
     */
    public void init(Context context){

        this.context = context;

        if(billingHelper == null){
            billingHelper = new BillingHelper(context, publicKey);

            billingHelper.enableDebugLogging(false);
        }

        checkPendingPurchases(context);


    }

    public void setPublicKey(String publicKey){
        this.publicKey = publicKey;
    }
    public void setProductIds(List<String> productIds){
        this.productIds = productIds;
    }

    /**
     * The host activity must forward its results here so the flow launched with REQUEST_CODE can
     * finish. Returns false when no helper exists; otherwise returns whatever handleActivityResult
     * reports.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.getInstance().trace("onActivityResult(" + requestCode + "," + resultCode + "," + data);

        if(billingHelper == null){
            return false;
        }
        return billingHelper.handleActivityResult(requestCode, resultCode, data);

    }
    /**
     * Runs its checks in a fixed order; each failed check reports to the listener and returns. The
     * order is: no helper (ERROR_HELPER_NULL), setup not finished (ERROR_PAY_INITIALIZING), helper
     * not ready (ERROR_INIT_FAILED), another operation running (ERROR_ASYNC_IN_PROGRESS). A null
     * listener argument keeps the previously stored one.
     */
    public synchronized void startPurchase(final Activity activity, final String productId, final String developerPayload, OnGooglePayListener listener){

        if(listener != null) {
            this.listener = listener;
        }

        if(billingHelper == null){

            // Asks GameSDKController to initialize for a later attempt; this call still reports
            // failure, so the caller must retry the purchase.
            GameSDKController.initGooglePay(activity);

            GooglePayResult googlePayResult = new GooglePayResult(GooglePayMessages.ERROR_HELPER_NULL);
            if (this.listener != null) {
                this.listener.onGooglePayListenerFinished(googlePayResult, null);
            }
            return;
        }
        if(!setupDone){
            GooglePayResult googlePayResult = new GooglePayResult(GooglePayMessages.ERROR_PAY_INITIALIZING);
            if (this.listener != null) {
                this.listener.onGooglePayListenerFinished(googlePayResult, null);
            }
            return;
        }

        if(!billingHelper.isReady()){
            GooglePayResult googlePayResult = new GooglePayResult(GooglePayMessages.ERROR_INIT_FAILED);
            if (this.listener != null) {
                this.listener.onGooglePayListenerFinished(googlePayResult, null);
            }
            return;

        }

        if(billingHelper.isAsyncInProgress()){

            GooglePayResult googlePayResult = new GooglePayResult(GooglePayMessages.ERROR_ASYNC_IN_PROGRESS);
            if (this.listener != null) {
                this.listener.onGooglePayListenerFinished(googlePayResult, null);
            }
            return;
        }
        // Exceptions at launch map to the same result codes as the checks above; the purchase
        // result itself arrives later in purchaseListener via onActivityResult.
        try {
            billingHelper.launchPurchaseFlow(activity, productId, REQUEST_CODE, purchaseListener, developerPayload);
        } catch (BillingHelper.AsyncInProgressException ex) {
            Logger.getInstance().trace("购买失败，其他异步操作还在进行");

            GooglePayResult googlePayResult = new GooglePayResult(GooglePayMessages.ERROR_ASYNC_IN_PROGRESS);
            if (this.listener != null) {
                this.listener.onGooglePayListenerFinished(googlePayResult, null);
            }
        }catch (IllegalStateException ex){
            GooglePayResult googlePayResult = new GooglePayResult(GooglePayMessages.ERROR_INIT_FAILED);
            if (this.listener != null) {
                this.listener.onGooglePayListenerFinished(googlePayResult, null);
            }
            Logger.getInstance().trace("购买失败，谷歌支付未初始化或初始化失败");
            Logger.getInstance().error(ex.getMessage());
        }
    }
    /**
     * Casts context to Activity, so a non-Activity context throws ClassCastException. It passes no
     * product or listener, so setup only queries the inventory and consumes leftovers.
     */
    public void checkPendingPurchases(Context context){

        setupGooglePay((Activity)context,false,null,null,null);
    }



    public List<String> getProductIds() {
        return productIds;
    }
}
