package com.solrelix.dottery.android.ui.util.purchase_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    private final IabResult[] result = new IabResult[1];
    private final Object[] value = new Object[1];

    @After
    public void clearStandIn() {
        IInAppBillingService.StandIn.INSTANCE.clear();
    }

    @Test
    public void ownedPurchaseIsReportedOnlyWhenItsSignatureVerifies() throws Exception {
        KeyPair appKey = newKeyPair();
        IInAppBillingService.StandIn.INSTANCE.list("points_100", "$0.99");
        IInAppBillingService.StandIn.INSTANCE.own(purchaseJson("points_100", "t1"), sign(newKeyPair(), purchaseJson("points_100", "t1")));
        IInAppBillingService.StandIn.INSTANCE.own(purchaseJson("points_500", "t2"), sign(appKey, purchaseJson("points_500", "t2")));

        IabHelper helper = setUp(Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP));
        helper.queryInventoryAsync(true, Collections.singletonList("points_100"), null,
                new IabHelper.OnQueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult r, Inventory inventory) {
                        result[0] = r;
                        value[0] = inventory;
                    }
                });
        awaitResult();

        Inventory inventory = (Inventory) value[0];
        assertTrue(result[0].isSuccess());
        assertEquals("$0.99", inventory.getSkuDetails("points_100").getPrice());
        assertNull(inventory.getPurchase("points_100"));
        assertEquals("points_500", inventory.getPurchase("points_500").getSku());
    }

    @Test
    public void purchaseFlowAnswersUnpaid() throws Exception {
        IabHelper helper = setUp("");
        helper.launchPurchaseFlow(Robolectric.buildActivity(Activity.class).setup().get(), "points_100", 0,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult r, Purchase purchase) {
                        result[0] = r;
                        value[0] = purchase;
                    }
                });

        assertNotNull(result[0]);
        assertTrue(result[0].isFailure());
        assertNull(value[0]);
    }

    private IabHelper setUp(String publicKey) {
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), publicKey);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult r) {
                result[0] = r;
            }
        });
        awaitResult();
        assertTrue(result[0].isSuccess());
        result[0] = null;
        return helper;
    }

    private void awaitResult() {
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer from the billing helper", result[0]);
    }

    private static String purchaseJson(String sku, String token) {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static String sign(KeyPair key, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key.getPrivate());
        signer.update(data.getBytes());
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }
}
