// Stand-in for Play Billing's listener of purchase flows, which this stand-in never runs.
package com.android.billingclient.api;

/**
 * Play Billing's listener declares onPurchasesUpdated; this stub declares no method.
 */
public interface PurchasesUpdatedListener {
}
