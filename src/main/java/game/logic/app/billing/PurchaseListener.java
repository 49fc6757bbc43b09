package game.logic.app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

/**
 * Told how a purchase ended; the purchase is null when there is none.
 */
public interface PurchaseListener {
    /**
     * Called once per purchase in an update, each time with the same result.
     */
    void onPurchaseFinished(BillingResult billingResult, Purchase purchase);
}
