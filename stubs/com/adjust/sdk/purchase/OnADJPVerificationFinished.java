/*
 * Stand-in for the Adjust purchase verification SDK (see AdjustPurchase).
 */
package com.adjust.sdk.purchase;

public interface OnADJPVerificationFinished {
    void onVerificationFinished(ADJPVerificationInfo info);
}
