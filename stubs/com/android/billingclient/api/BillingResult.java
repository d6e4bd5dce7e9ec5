// Stand-in for Play Billing's result of a call, which the connection listener is handed.
package com.android.billingclient.api;

/**
 * Unlike Play Billing's, this result carries no response code or debug message.
 */
public final class BillingResult {
    BillingResult() {
    }
}
