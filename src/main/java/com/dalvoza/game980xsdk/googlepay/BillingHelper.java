/*
 * Wraps the billing service binder so callers get listener callbacks and BillingResult values
 * instead of Bundles and remote exceptions. startSetup binds to the service and sets ready from
 * isBillingSupported. launchPurchaseFlow and the two async methods share the asyncOperation flag:
 * flagStartAsync sets it and flagEndAsync clears it, so a second operation throws until the first
 * one reports. The purchase runs across two calls: launchPurchaseFlow stores the request code and
 * listener, and handleActivityResult, fed from the activity's onActivityResult, picks them up,
 * verifies the purchase with Security and reports.
 */
package com.dalvoza.game980xsdk.googlepay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API version 3, one-time "inapp" products).
 * startSetup binds to Play; after that one operation at a time runs: the purchase flow, an
 * inventory query or a consume. Call it from the main thread; listeners are called on it too.
 * Failures carry Play's response code or the helper codes of GooglePayMessages
 * (-1001 service error, -1004 signature verification failed).
 */
public class BillingHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Used for remote and intent-sending failures; the value comes from GooglePayMessages, so it
     * matches the codes callers compare against.
     */
    public static final int HELPER_REMOTE_EXCEPTION = GooglePayMessages.ERROR_INIT_FAILED;
    public static final int HELPER_VERIFICATION_FAILED = -1004;

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String VENDING_PACKAGE = "com.android.vending";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    /**
     * The two LIST keys hold parallel lists: entry i of the signature list signs entry i of the
     * data list.
     */
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "BillingHelper";

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /** Thrown when an operation starts while another one is still running. */
    public static class AsyncInProgressException extends Exception {
        public AsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String publicKey;
    /**
     * Query and consume results are posted through this handler, so their listeners run on the
     * main looper even though a worker thread made the remote call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SetupFinishedListener setupListener;
    private boolean debugLog;
    private ServiceConnection connection;
    /**
     * Volatile because the worker threads of queryPurchases and consume read it while the
     * connection callbacks set or clear it.
     */
    private volatile IInAppBillingService service;
    private volatile boolean ready;
    /**
     * Holds the name of the running operation, or null when idle; it is changed only by the
     * synchronized flag methods.
     */
    private String asyncOperation;
    /**
     * Request code and listener of the purchase flow that is waiting for handleActivityResult; a
     * null listener means no flow is waiting.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Binds to Play's billing service and reports whether in-app billing is supported. When no
     * such service exists the listener gets response 3 (billing unavailable) at once. Called again
     * once bound, it checks the support again.
     */
    public void startSetup(SetupFinishedListener listener) {
        // Stored before any branch because every path reports through finishSetup, which reads
        // this field; that includes the later onServiceConnected callback.
        setupListener = listener;
        if (service != null) {
            finishSetup(checkBillingSupported());
            return;
        }
        if (connection != null) {
            return; // bind under way: reported when connected
        }
        Intent intent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        // Checked first: when nothing resolves, the condition below stops before bindService and
        // setup fails with response 3.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                logDebug("Billing service connected.");
                service = IInAppBillingService.Stub.asInterface(binder);
                // asInterface gives null for a null binder. The connection is dropped so that a
                // later startSetup binds again.
                if (service == null) {
                    context.unbindService(this);
                    connection = null;
                    finishSetup(unavailable());
                } else {
                    finishSetup(checkBillingSupported());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Clearing ready makes launchPurchaseFlow throw until a reconnect runs finishSetup
                // again. The connection field stays set, so startSetup returns early instead of
                // binding a second time.
                service = null;
                ready = false;
            }
        };
        // A false return from bindService means no connection callback will come, so the failure
        // is reported here.
        if (services == null || services.isEmpty() || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null; // nothing bound
            finishSetup(unavailable());
        }
    }

    public boolean isReady() {
        return ready;
    }

    public synchronized boolean isAsyncInProgress() {
        return asyncOperation != null;
    }

    /**
     * Opens Play's purchase screen for the product; the result comes back through
     * handleActivityResult with this requestCode.
     *
     * @throws IllegalStateException when setup has not succeeded
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener,
            String developerPayload) throws AsyncInProgressException {
        // The volatile field is read once into a local, so a disconnect between the check and the
        // remote call cannot leave it null at the call.
        IInAppBillingService billing = service;
        if (!ready || billing == null) {
            throw new IllegalStateException("Billing is not set up, can't launch the purchase flow.");
        }
        // Claimed before the remote call. Every path that does not reach
        // startIntentSenderForResult releases it below; the launched path keeps it held until
        // handleActivityResult.
        flagStartAsync("launchPurchaseFlow");
        BillingResult result;
        try {
            Bundle buy = billing.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
            int response = getResponseCode(buy);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new BillingResult(response, "Unable to buy item " + sku);
            } else {
                PendingIntent pendingIntent = buy.getParcelable(BUY_INTENT);
                logDebug("Launching the purchase flow for " + sku);
                // handleActivityResult matches the result on these two fields.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            result = new BillingResult(HELPER_REMOTE_EXCEPTION, "Failed to send the purchase intent.");
        } catch (RemoteException e) {
            result = new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase flow.");
        }
        // On the failure path the listener gets the result and a null purchase. The busy flag is
        // released first, so the listener may start another operation.
        purchaseListener = null;
        flagEndAsync();
        if (listener != null) {
            listener.onPurchaseFinished(result, null);
        }
    }

    /**
     * Takes the purchase screen's result. Returns false when it is not the result of the purchase
     * flow under way.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no waiting flow, is left to the caller's own handling and
        // clears nothing.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        // Released before the result is examined, so every outcome below, a parse failure
        // included, leaves the helper idle before the listener runs.
        flagEndAsync();

        Bundle extras = data == null ? null : data.getExtras();
        // Without extras there is no response code, so it counts as OK and resultCode decides. For
        // example, RESULT_CANCELED with no data reports user canceled.
        int response = extras == null ? BILLING_RESPONSE_RESULT_OK : getResponseCode(extras);
        String purchaseData = extras == null ? null : extras.getString(INAPP_PURCHASE_DATA);
        String signature = extras == null ? null : extras.getString(INAPP_DATA_SIGNATURE);
        Purchase purchase = null;
        BillingResult result;
        // Play's own code wins over resultCode: a response of 1 together with RESULT_OK still
        // reports 1.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new BillingResult(response, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new BillingResult(GooglePayMessages.RESULT_USER_CANCELED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || purchaseData == null || signature == null) {
            result = new BillingResult(GooglePayMessages.RESULT_UNKNOWN, "Unknown purchase result " + resultCode
                    + " or no purchase data and signature.");
        } else {
            try {
                // Parsed before verification so the failure message can name the product. When the
                // signature fails, this parsed purchase still reaches the listener with response
                // -1004, so listeners have to check the result. A parse error leaves purchase
                // null.
                purchase = new Purchase(purchaseData, signature);
                result = Security.verifyPurchase(publicKey, purchaseData, signature)
                        ? new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success")
                        : new BillingResult(HELPER_VERIFICATION_FAILED, "Signature verification failed for " + purchase.getSku());
            } catch (JSONException e) {
                result = new BillingResult(GooglePayMessages.RESULT_UNKNOWN, "Failed to parse the purchase data.");
            }
        }
        logDebug("Purchase finished: " + result);
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Lists the owned in-app purchases on a background thread. Purchases whose signature does not
     * verify are left out. Without a connected service the listener gets -1001.
     */
    public void queryInventoryAsync(final QueryInventoryListener listener) throws AsyncInProgressException {
        // The flag is set on the calling thread, so a second call throws at once. The worker
        // clears it before posting, so the listener may go on to start a consume.
        flagStartAsync("queryInventory");
        new Thread(new Runnable() {
            public void run() {
                // The inventory is passed to the listener even on failure, holding any purchases
                // added before the error.
                final Inventory inventory = new Inventory();
                final BillingResult result = queryPurchases(inventory);
                flagEndAsync();
                mainHandler.post(new Runnable() {
                    public void run() { listener.onQueryInventoryFinished(result, inventory); }
                });
            }
        }, "BillingHelper-query").start();
    }

    /** Consumes the purchase on a background thread, so the product can be bought again. */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) throws AsyncInProgressException {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                // A non-zero code from Play comes back as a failure result, not as an exception.
                final BillingResult result = consume(purchase);
                flagEndAsync();
                mainHandler.post(new Runnable() {
                    public void run() { listener.onConsumeFinished(purchase, result); }
                });
            }
        }, "BillingHelper-consume").start();
    }

    private BillingResult queryPurchases(Inventory inventory) {
        try {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new BillingResult(response, "Error querying owned items.");
            }
            ArrayList<String> dataList = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
            // Both lists are walked by the same index. A purchase that fails verification is
            // logged and skipped while the query still succeeds: three owned items with one bad
            // signature give an OK result and two entries. Inventory keys by product id, so a
            // second purchase of the same product replaces the first.
            for (int i = 0; i < dataList.size(); i++) {
                if (Security.verifyPurchase(publicKey, dataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
                } else {
                    Log.w(TAG, "Purchase signature verification failed, left out: " + dataList.get(i));
                }
            }
            return new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory query successful.");
        } catch (RemoteException e) {
            return new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while querying owned items.");
        } catch (JSONException e) {
            // A JSON error stops the loop; purchases added before it stay in the inventory.
            return new BillingResult(GooglePayMessages.RESULT_UNKNOWN, "Failed to parse the purchase data.");
        }
    }

    private BillingResult consume(Purchase purchase) {
        try {
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
            return new BillingResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ")
                    + purchase.getSku());
        } catch (RemoteException e) {
            return new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
        }
    }

    /**
     * Response 0 means in-app billing v3 is supported. Any other code is passed through, and
     * finishSetup turns it into ready being false.
     */
    private BillingResult checkBillingSupported() {
        try {
            int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
            return new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK
                    ? "Setup successful." : "In-app billing v3 is not supported.");
        } catch (RemoteException e) {
            return new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while setting up billing.");
        }
    }

    private void finishSetup(BillingResult result) {
        // ready follows only the latest setup result, so a repeated startSetup that fails turns
        // off a helper that was working.
        ready = result.isSuccess();
        logDebug("Setup finished: " + result);
        setupListener.onSetupFinished(result);
    }

    private static BillingResult unavailable() {
        return new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "billing unavailable");
    }

    /** RESPONSE_CODE of a reply or result; Play leaves it out when it is OK. */
    private static int getResponseCode(Bundle bundle) {
        return bundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
    }

    /**
     * Synchronized because worker threads clear the flag while the main thread may be starting
     * another operation.
     */
    private synchronized void flagStartAsync(String operation) throws AsyncInProgressException {
        if (asyncOperation != null) {
            throw new AsyncInProgressException("Can't start " + operation + ": " + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        asyncOperation = null;
    }

    private void logDebug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }
}
