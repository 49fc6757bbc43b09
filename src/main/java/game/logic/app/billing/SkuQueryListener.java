/*
 * Receives a product details query's result code and the raw list returned.
 */
package game.logic.app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface SkuQueryListener {
    void onSkuDetails(BillingResult billingResult, List skuDetailsList);
}
