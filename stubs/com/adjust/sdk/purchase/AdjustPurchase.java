/*
 * Stand-in for the Adjust purchase verification SDK, which cannot be had here: its verification
 * server always answers that the purchase failed.
 */
package com.adjust.sdk.purchase;

public class AdjustPurchase {

    public static void verifyPurchase(String sku, String purchaseToken, String developerPayload, OnADJPVerificationFinished listener) {
        listener.onVerificationFinished(new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateFailed));
    }
}
