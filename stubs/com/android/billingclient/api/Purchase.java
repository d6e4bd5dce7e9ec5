// Stand-in for Play Billing's purchase: its JSON (productId, orderId, purchaseTime, ...).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String originalJson;

    /**
     * Play Billing's constructor also takes the signature and may throw JSONException.
     */
    public Purchase(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /** The answer of a purchases query: the purchases, null when the client is not connected. */
    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
