/*
 * Wraps a BillingClient bound to one activity, with the helper registered as the client's purchase
 * listener. Purchase results therefore arrive in onPurchasesUpdated and are forwarded, one
 * purchase at a time, to the PurchaseListener. Callers run startConnection and wait for
 * onConnected before querying, buying or consuming. Setup failures and launch failures go to the
 * onError consumer as the result's debug message, and release ends the connection.
 */
package game.logic.app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;
import java.util.function.Consumer;

/**
 * Connects to the store, queries the coin packs, buys and consumes them for one activity.
 */
public class BillingClientHelper implements PurchasesUpdatedListener {

    public final BillingClient billingClient;
    private final Activity activity;
    private final Consumer<String> onError;
    private final PurchaseListener purchaseListener;

    public BillingClientHelper(Activity activity, Consumer<String> onError, PurchaseListener purchaseListener) {
        this.activity = activity;
        this.onError = onError;
        this.purchaseListener = purchaseListener;
        // Built last, after the fields are set, with this helper as the listener for purchase
        // updates.
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).build();
    }

    public void startConnection(SetupListener listener) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only OK counts as connected. Any other code goes to onError, and the setup
                // listener hears nothing.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onConnected();
                } else {
                    onError.accept(billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Passed to the setup listener as is; the helper itself does not reconnect.
                listener.onDisconnected();
            }
        });
    }

    public void querySkuDetails(List<String> skus, SkuQueryListener listener) {
        billingClient.querySkuDetailsAsync(skus, listener::onSkuDetails);
    }

    public void purchase(String sku) {
        BillingResult result = billingClient.launchBillingFlow(activity, sku);
        // Only an immediate launch failure is reported here; the outcome of the purchase itself
        // arrives later in onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            onError.accept(result.getDebugMessage());
        }
    }

    public void consume(Purchase purchase, ConsumeResponseListener listener) {
        billingClient.consumeAsync(purchase.getPurchaseToken(), listener);
    }

    public void release() {
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A null or empty list still reaches the listener once, with a null purchase, so the
        // listener can read the result code.
        if (purchases == null || purchases.isEmpty()) {
            purchaseListener.onPurchaseFinished(billingResult, null);
            return;
        }
        // Each purchase gets its own call carrying the same billing result, so two purchases mean
        // two calls.
        for (Purchase purchase : purchases) {
            purchaseListener.onPurchaseFinished(billingResult, purchase);
        }
    }
}
