// Stand-in for Play Billing's client, version 4.0.0 (the manifest's
// com.google.android.play.billingclient.version). It is a billing stand-in: the account owns no
// purchases unless a test's own call adds one (addOwnedPurchase). startConnection() answers on the
// main looper; queryPurchases() answers the owned purchases of a type.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    private boolean ready;

    private BillingClient() {
    }

    /** Only tests call this: the billing stand-in never sells anything by itself. */
    public static synchronized void addOwnedPurchase(Purchase purchase) {
        ownedPurchases.add(purchase);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult());
        });
    }

    /** In-app purchases ("inapp"); this stand-in sells no subscriptions. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(null);
        }
        List<Purchase> purchases = new ArrayList<>();
        if ("inapp".equals(skuType)) {
            synchronized (BillingClient.class) {
                purchases.addAll(ownedPurchases);
            }
        }
        return new Purchase.PurchasesResult(purchases);
    }

    public static final class Builder {
        /**
         * This stub drops the listener; Play Billing keeps it to report purchase updates.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
