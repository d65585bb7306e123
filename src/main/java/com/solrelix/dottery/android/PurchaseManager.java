/*
 * Wraps IabHelper for in-app billing and reports results to one PurchaseListener. Callers
 * construct it, then call setup. setup stores the listener and starts asynchronous setup, whose
 * outcome arrives as SETUP_SUCCEEDED or SETUP_FAILED. After that, queryInventory fills prices into
 * the given offers and reports items already owned, buyItem starts a purchase, and consumePurchase
 * consumes one. Every result arrives through one of the four IabHelper listener fields. dispose
 * sets helper to null, and the callbacks treat a null helper as "disposed" and stop.
 */
package com.solrelix.dottery.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solrelix.dottery.android.api.model.more_points.BannerOffer;
import com.solrelix.dottery.android.ui.util.purchase_utils.IabHelper;
import com.solrelix.dottery.android.ui.util.purchase_utils.IabResult;
import com.solrelix.dottery.android.ui.util.purchase_utils.Inventory;
import com.solrelix.dottery.android.ui.util.purchase_utils.Purchase;
import com.solrelix.dottery.android.ui.util.purchase_utils.SkuDetails;

import java.util.ArrayList;

public class PurchaseManager {

    private Context context;
    private IabHelper helper;
    /**
     * These are the offers from the latest query; index i matches index i in skus.
     */
    private ArrayList<BannerOffer> products;

    private String tag;

    private PurchaseListener listener;

    public enum PurchaseStatus {
        PURCHASED,
        PURCHASE_FAILED,
        SETUP_FAILED,
        SETUP_SUCCEEDED
    }

    /**
     * onPriceAdded receives the list that was passed to queryInventory, with prices filled in.
     */
    public interface PurchaseListener {
        void onPriceAdded(ArrayList<BannerOffer> ids);
        void onPurchased(Purchase purchase);
        void onStatusUpdated(PurchaseStatus status);
    }

    public PurchaseManager(Context context) {
        tag = PurchaseManager.class.getSimpleName();
        this.context = context;
        skus = new ArrayList<>();
    }

    private ArrayList<String> skus;

    /**
     * Until this runs, helper is null, so queryInventory and buyItem do nothing.
     */
    public void setup(PurchaseListener listener) {
        this.listener = listener;
        helper = new IabHelper(context, context.getString(R.string.app_console_public_key));
        helper.startSetup(setupListener);
    }

    /**
     * This does nothing before setup or after dispose. Each offer's sku is its store SKU.
     */
    public void queryInventory(ArrayList<BannerOffer> products) {
        if (helper != null) {
            this.products = products;
            // skus is rebuilt in the order of products, because inventoryListener pairs them by
            // index.
            skus.clear();
            for (BannerOffer product : products) {
                skus.add(product.sku);
            }
            try {
                // true asks IabHelper for SKU details, which carry the prices. The skus are
                // queried as in-app items, and null adds no subscription SKUs.
                helper.queryInventoryAsync(true, skus, null, inventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                // If another async operation is running, the query is dropped with only a log, and
                // the listener hears nothing.
                Log.d(tag, "onIabSetupFinished", e);
            }
        }
    }

    public void buyItem(Activity activity, String sku) {
        if (helper != null) {
            try {
                // The purchase result comes back through purchaseListener; the value 0 is the
                // request code.
                helper.launchPurchaseFlow(activity, sku, 0, purchaseListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.d(tag, "Error while starting to purchase", e);
                // A helper that is busy with another async operation is reported as a failed
                // purchase.
                listener.onStatusUpdated(PurchaseStatus.PURCHASE_FAILED);
            }
        }
    }

    public void consumePurchase(Purchase purchase) {
        try {
            // The outcome goes only to consumeListener, which logs it; the PurchaseListener is not
            // told.
            helper.consumeAsync(purchase, consumeListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d(tag, "Consume failed " + purchase.toString());
            e.printStackTrace();
        }
    }

    public IabHelper getIabHelper() {
        return helper;
    }

    public boolean isGooglePlayServicesAvailable() {
        // Any result other than SUCCESS returns false, for example when Play services is missing
        // or needs an update.
        int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return isAvailable == ConnectionResult.SUCCESS;
    }

    public void dispose() {
        if (helper != null) {
            // disposeWhenFinished lets a running async operation end first. Setting helper to null
            // makes later callbacks take their helper == null branches and makes queryInventory
            // and buyItem no-ops.
            helper.disposeWhenFinished();
            helper = null;
        }
    }

    private IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            // With no listener, the setup result is dropped.
            if (listener != null) {
                if (result.isFailure()) {
                    listener.onStatusUpdated(PurchaseStatus.SETUP_FAILED);
                    Log.d(tag, "onIabSetupFailed " + result.getMessage());
                    return;
                }
                // A null helper here means dispose ran before setup finished, so this is reported
                // as a setup failure.
                if (helper == null) {
                    Log.d(tag, "onIabSetupFailed " + result.getMessage());
                    listener.onStatusUpdated(PurchaseStatus.SETUP_FAILED);
                    return;
                }
                listener.onStatusUpdated(PurchaseStatus.SETUP_SUCCEEDED);
            }
        }
    };

    private IabHelper.OnQueryInventoryFinishedListener inventoryListener = new IabHelper.OnQueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (listener != null) {
                if (helper == null) {
                    Log.d(tag, "onQueryInventoryFailed " + result.getMessage());
                    return;
                }
                if (result.isFailure()) {
                    Log.d(tag, "onQueryInventoryFailed " + result.getMessage());
                    return;
                }
                // For example, with skus [x, y], details only for x set products[0].price, and
                // products[1] keeps the price it had.
                for (int i = 0; i < skus.size(); i++) {
                    // The store may not list a SKU; that offer keeps no price.
                    SkuDetails details = inventory.getSkuDetails(skus.get(i));
                    if (details != null) products.get(i).price = details.getPrice();
                }
                listener.onPriceAdded(products);
                // Each owned SKU sends PURCHASED and then onPurchased, so two owned items give two
                // such pairs.
                for (String sku : skus) {
                    Purchase purchase = inventory.getPurchase(sku);
                    if (purchase != null) {
                        listener.onStatusUpdated(PurchaseStatus.PURCHASED);
                        listener.onPurchased(purchase);
                    }
                }
            }
        }
    };

    private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (listener != null) {
                if (helper == null) {
                    listener.onStatusUpdated(PurchaseStatus.PURCHASE_FAILED);
                    Log.d(tag, "onIabPurchaseFailed: " + result.getMessage());
                    return;
                }
                if (result.isFailure()) {
                    listener.onStatusUpdated(PurchaseStatus.PURCHASE_FAILED);
                    Log.d(tag, "onIabPurchaseFailed: " + result.getMessage());
                    return;
                }
                // A successful purchase calls only onPurchased and sends no PURCHASED status,
                // unlike the inventory path.
                listener.onPurchased(purchase);
            }
        }
    };

    private IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // This callback does not check listener; every outcome is only logged.
            if (helper == null) {
                Log.d(tag, "onConsumeFinished: " + result.getMessage());
                return;
            }
            if (result.isFailure()) {
                Log.d(tag, "onConsumeFinished: " + result.getMessage());
                return;
            }
            Log.d(tag, "onConsumeFinished: Success");
        }
    };
}
