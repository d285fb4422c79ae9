// Stand-in for the anjlab in-app billing library (the version with PurchaseInfo is not served), a
// billing service that is not rebuilt. It answers unpaid: nothing is bought unless a test itself
// calls setPurchasedForTest.
package com.anjlab.android.iab.v3;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {

    private static final Set<String> purchasedProductIds = new HashSet<>();

    private final IBillingHandler billingHandler;
    private boolean initialized;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler billingHandler) {
        this.billingHandler = billingHandler;
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    /** For tests only: marks a product bought, or not bought again. */
    public static void setPurchasedForTest(String productId, boolean purchased) {
        if (purchased) purchasedProductIds.add(productId);
        else purchasedProductIds.remove(productId);
    }

    public void initialize() {
        initialized = true;
        if (billingHandler != null) billingHandler.onBillingInitialized();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isPurchased(String productId) {
        return purchasedProductIds.contains(productId);
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}
