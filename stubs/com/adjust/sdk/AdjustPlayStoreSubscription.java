/*
 * Stand-in for the Adjust SDK (see Adjust): a Play Store subscription to track.
 */
package com.adjust.sdk;

public class AdjustPlayStoreSubscription extends AdjustParameters {

    private final long price;
    private final String currency;
    private final String sku;
    private final String orderId;
    private final String signature;
    private final String purchaseToken;
    private long purchaseTime;

    public AdjustPlayStoreSubscription(long price, String currency, String sku, String orderId, String signature, String purchaseToken) {
        this.price = price;
        this.currency = currency;
        this.sku = sku;
        this.orderId = orderId;
        this.signature = signature;
        this.purchaseToken = purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    @Override
    public String toString() {
        return "AdjustPlayStoreSubscription{sku=" + sku + ", price=" + price + " " + currency + ", orderId=" + orderId
                + ", token=" + purchaseToken + ", signature=" + signature + ", time=" + purchaseTime
                + ", " + super.toString() + "}";
    }
}
