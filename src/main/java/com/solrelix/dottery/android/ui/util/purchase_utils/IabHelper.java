/*
 * Billing is set up by binding to the billing service, and onServiceConnected sets setupDone only
 * when the service reports billing support; checkSetupDone guards every later operation on that
 * flag. flagStartAsync and flagEndAsync share asyncOperation under the helper's monitor, so only
 * one purchase, inventory query or consume is in flight. A purchase flow stays open from
 * launchPurchaseFlow until handleActivityResult, while inventory and consume work runs on a new
 * thread and posts its result back through finishAsync. Disposal requested mid-operation is
 * deferred until flagEndAsync clears the flag.
 */
package com.solrelix.dottery.android.ui.util.purchase_utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the in-app billing service (API version 3) for one-time items: setup, inventory,
 * purchase and consume. Every purchase it reports, bought now or owned before, carries a
 * signature that must verify against the app's public key; one that does not is refused.
 * One asynchronous operation runs at a time; listeners are called on the main thread.
 */
public class IabHelper {

    /**
     * Codes from zero upward come from the billing service itself; the helper's own failures all
     * sit below IABHELPER_ERROR_BASE, which is what getResponseDesc compares against to pick a
     * description table.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    public static final String ITEM_TYPE_INAPP = "inapp";
    private static final int API_VERSION = 3;

    /**
     * Each entry has the form "code:text" and is found by its "code:" prefix, so code 3 yields
     * "3:Billing Unavailable".
     */
    private static final String[] RESPONSE_DESCRIPTIONS = ("0:OK/1:User Canceled/2:Unknown/"
            + "3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/"
            + "7:Item Already Owned/8:Item not owned").split("/");
    private static final String[] HELPER_DESCRIPTIONS = ("0:OK/-1001:Remote exception during initialization/"
            + "-1002:Bad response received/-1003:Purchase signature verification failed/"
            + "-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/"
            + "-1007:Missing token/-1008:Unknown error").split("/");

    /**
     * Thrown by flagStartAsync when an operation is started while another one is still running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The application context is used for both bindService and unbindService, so the binding does
     * not hang on any one activity.
     */
    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onServiceConnected and cleared on disconnect or dispose; every operation reaches the
     * service through this field once checkSetupDone has passed.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * Becomes true only when isBillingSupported answers OK; dispose sets it back to false.
     */
    private boolean setupDone;
    /**
     * Set first in dispose so that a late service connection or a result already posted to the
     * main thread drops its callback.
     */
    private boolean disposed;
    /**
     * Set by disposeWhenFinished when an operation is running; flagEndAsync then performs the
     * disposal.
     */
    private boolean disposeAfterAsync;
    /**
     * Name of the running operation, or null when idle; it also becomes part of the in-progress
     * error text.
     */
    private String asyncOperation;
    /**
     * Stored while a purchase flow is open; handleActivityResult accepts a result only when its
     * request code matches and purchaseListener is non-null.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    /**
     * The table is chosen by the code's side of IABHELPER_ERROR_BASE: -1003 is not above -1000, so
     * the helper table gives "-1003:Purchase signature verification failed", while 9 is above it,
     * matches nothing in the service table and returns "9:Unknown".
     */
    public static String getResponseDesc(int code) {
        String prefix = code + ":";
        for (String description : code > IABHELPER_ERROR_BASE ? RESPONSE_DESCRIPTIONS : HELPER_DESCRIPTIONS) {
            if (description.startsWith(prefix)) return description;
        }
        return code + ":Unknown";
    }

    /**
     * Binding is asynchronous, so the listener normally runs later from onServiceConnected; only
     * when bindService returns false is it called at once, before this method returns.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored and the setup listener is not
                // called.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    // Any code other than OK, such as 3, leaves setupDone false and is handed to
                    // the listener unchanged.
                    setupDone = response == BILLING_RESPONSE_RESULT_OK;
                    result = new IabResult(response, setupDone ? "Setup successful." : "Error checking for billing v3 support.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                if (listener != null) listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // Binding to a service needs an explicit intent on newer Android versions, hence the
        // package is named here.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose does not try to unbind a connection that was never bound.
            serviceConnection = null;
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
            }
        }
    }

    /**
     * On success this returns with the async flag still set, and handleActivityResult ends it; on
     * any failure the flag is cleared here and the listener is called at once with a null
     * purchase.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            // A bundle without RESPONSE_CODE counts as OK, as getResponseCode maps null to OK.
            int response = getResponseCode(buyIntentBundle.get("RESPONSE_CODE"));
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Stored before the purchase screen starts so that handleActivityResult can
                // recognise the result it returns.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Pending state is cleared before the listener runs, so the listener can start another
        // operation without getting IabAsyncInProgressException.
        purchaseListener = null;
        flagEndAsync();
        if (listener != null) listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Takes the result of the purchase flow; returns false for any other activity result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or when no purchase flow is pending, return false so
        // the caller can handle them itself.
        if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Clearing the listener and the flag first means a second result with the same request
        // code is not handled twice and the listener may start a new operation.
        purchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        // Checks run in order: null data gives -1002, then for RESULT_OK the service code, missing
        // fields, signature and JSON are tested in turn; RESULT_OK carrying RESPONSE_CODE 7, for
        // example, ends as result 7 with a null purchase.
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (resultCode == Activity.RESULT_OK) {
            // Missing extras give a null code, which getResponseCode treats as OK, so the decision
            // falls to the purchase data and signature checks.
            int response = getResponseCode(data.getExtras() == null ? null : data.getExtras().get("RESPONSE_CODE"));
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
            } else if (!verifyPurchase(publicKey, purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * The service is queried on a new thread and the result is delivered through finishAsync on
     * the main thread; item details are fetched only when querySkuDetails is true and moreItemSkus
     * has entries.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    List<String> moreSubsSkus,
                                    final OnQueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    queryPurchases(inventory);
                    if (querySkuDetails && moreItemSkus != null && !moreItemSkus.isEmpty()) {
                        querySkuDetails(inventory, moreItemSkus);
                    }
                } catch (IabException e) {
                    // The inventory keeps whatever was added before the failure, and the listener
                    // receives it together with the error result.
                    result = e.getResult();
                }
                finishAsync(result, inventory, listener);
            }
        }).start();
    }

    /**
     * A purchase with an empty token gets -1007 without any call to the service; otherwise the
     * service's own code is passed through, so 8 arrives as an error result for that sku.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // Purchase reads its token with optString, so a missing purchaseToken arrives
                    // here as an empty string, which isEmpty catches.
                    if (TextUtils.isEmpty(purchase.getToken())) {
                        result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                    } else {
                        int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }
                finishAsync(result, purchase, listener);
            }
        }).start();
    }

    /**
     * The check and the marking happen under the monitor that flagStartAsync and flagEndAsync also
     * use; an open purchase flow counts as running until handleActivityResult ends it.
     */
    public void disposeWhenFinished() {
        synchronized (this) {
            if (asyncOperation != null) {
                disposeAfterAsync = true;
                return;
            }
        }
        dispose();
    }

    /**
     * Unbinds only when a binding exists, then drops the service so no later call can reach it.
     */
    private void dispose() {
        disposed = true;
        setupDone = false;
        purchaseListener = null;
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        service = null;
    }

    /** Owned items; a purchase whose signature does not verify is left out. */
    private void queryPurchases(Inventory inventory) throws IabException {
        // Owned items come in pages: each call returns one page and a continuation token, and the
        // loop repeats while the token is non-empty; any non-OK code aborts the whole query with
        // that code.
        String continuationToken = null;
        try {
            do {
                Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                int response = getResponseCode(owned.get("RESPONSE_CODE"));
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // A missing data list adds nothing from that page but still lets the continuation
                // token be read.
                for (int i = 0; data != null && i < data.size(); i++) {
                    // A purchase that fails verification is skipped without raising an error, so
                    // the query can still succeed without it.
                    if (verifyPurchase(publicKey, data.get(i), signatures.get(i))) {
                        inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                    }
                }
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continuationToken));
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    /**
     * The skus are copied into an ArrayList because putStringArrayList takes only that type.
     */
    private void querySkuDetails(Inventory inventory, List<String> skus) throws IabException {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        try {
            Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            // A missing DETAILS_LIST is always an error; when the code says OK it is reported as
            // -1002, so success never comes without details.
            if (list == null) {
                int response = getResponseCode(details.get("RESPONSE_CODE"));
                throw new IabException(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                        "Error querying sku details.");
            }
            for (String json : list) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying sku details.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while querying sku details.", e);
        }
    }

    /**
     * Runs on the main thread and clears the async flag before the listener, which lets the
     * listener start the next operation; if a deferred dispose runs then, disposed becomes true
     * and the listener is skipped.
     */
    private void finishAsync(final IabResult result, final Object value, final Object listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (disposed || listener == null) return;
                // The listener's type selects the callback, and value is the Inventory or the
                // Purchase that matches it.
                if (listener instanceof OnQueryInventoryFinishedListener) {
                    ((OnQueryInventoryFinishedListener) listener).onQueryInventoryFinished(result, (Inventory) value);
                } else {
                    ((OnConsumeFinishedListener) listener).onConsumeFinished((Purchase) value, result);
                }
            }
        });
    }

    /** False for a missing key, data or signature, and for any signature the key does not verify. */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is Base64 of an X.509 encoded RSA public key, decoded afresh on each call,
            // and is checked with SHA1withRSA over the purchase data's bytes.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** The service sends the code as an Integer, or as a Long on some versions; none means OK. */
    private static int getResponseCode(Object code) {
        if (code == null) return BILLING_RESPONSE_RESULT_OK;
        if (code instanceof Number) return ((Number) code).intValue();
        // Any other type, for example a String, is reported as -1002.
        return IABHELPER_BAD_RESPONSE;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /**
     * Synchronized so that the idle check and the claim happen together while results finish on
     * the main thread.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    /**
     * Disposal runs outside the lock, after the flag is cleared and the pending request has been
     * read.
     */
    private void flagEndAsync() {
        boolean disposeNow;
        synchronized (this) {
            asyncOperation = null;
            disposeNow = disposeAfterAsync;
        }
        if (disposeNow) dispose();
    }
}
