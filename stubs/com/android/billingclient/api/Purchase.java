// Stand-in for Play Billing's purchase: its JSON (productId, orderId, purchaseTime, ...) and
// signature.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /** The answer of a purchases query. */
    public static class PurchasesResult {
        // Kept as Play Billing keeps it; IapAutoLogger reads only the list, null when disconnected.
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
