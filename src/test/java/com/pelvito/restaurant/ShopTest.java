/*
 * Tests the coin shop. Its five pack buttons wait for the store, purchases that come back unpaid
 * or fail signature checks credit nothing, and a rewarded video or a share through the Twitter app
 * credits coins. openShop runs setup() and then idle(), and purchaseLogs counts the shop's log
 * lines that begin with a given prefix, so a test can check how often a purchase path ran.
 */
package com.pelvito.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest extends GameTestSupport {

    private static InAppActivity openShop() {
        InAppActivity shop = Robolectric.buildActivity(InAppActivity.class).setup().get();
        idle();
        return shop;
    }

    private static long purchaseLogs(String start) {
        return ShadowLog.getLogsForTag("InAppActivity").stream().filter(log -> log.msg.startsWith(start)).count();
    }

    @Test
    public void packsAreEnabledOnceTheStoreAnswers() {
        // Calls create() alone, not setup(), so the packs can be seen disabled before idle() lets
        // the store answer.
        InAppActivity shop = Robolectric.buildActivity(InAppActivity.class).create().get();
        Button[] packs = {shop.btnIap1, shop.btnIap2, shop.btnIap3, shop.btnIap4, shop.btnIap5};
        for (Button pack : packs) {
            assertFalse(pack.isEnabled());
        }
        idle();
        for (Button pack : packs) {
            assertTrue(pack.isEnabled());
        }
    }

    @Test
    public void aPurchaseComesBackUnpaidAndCreditsNothing() {
        InAppActivity shop = openShop();
        // Two packs are tapped in a row: each logs one "Purchase failed", and neither credits
        // coins, sets ItemPurchased or shows a toast.
        tap(shop.btnIap2);
        tap(shop.btnIap1);
        assertEquals(2, purchaseLogs("Purchase failed"));
        assertEquals(500, money());
        assertFalse(RestaurantApp.getPrefs().getBoolean("ItemPurchased", false));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPurchaseWhoseSignatureDoesNotVerifyCreditsNothing() throws Exception {
        InAppActivity shop = openShop();
        // A purchase whose signature does not verify is handed straight to the billing client's
        // delivery path.
        Purchase purchase = new Purchase("{\"productId\":\"coins_2000\",\"purchaseToken\":\"token\"}", "c2lnbmF0dXJl");
        shop.billingHelper.billingClient.deliverPurchase(purchase);
        idle();
        assertEquals(1, purchaseLogs("Error purchasing. Authenticity verification failed."));
        assertEquals(500, money());
        assertFalse(RestaurantApp.getPrefs().getBoolean("ItemPurchased", false));
        // verifyPurchase rejects both this purchase and null.
        assertFalse(shop.verifyPurchase(purchase));
        assertFalse(shop.verifyPurchase(null));
    }

    @Test
    public void rewardedVideoGivesHundredCoins() {
        InAppActivity shop = openShop();
        // The video adds 100 coins, 500 → 600, and records is_show_video.
        tap(shop.watchVideoButton);
        assertEquals(600, money());
        assertTrue(RestaurantApp.getPrefs().getBoolean("is_show_video", false));
    }

    @Test
    public void twitterShareRewardsOnceOrOffersToInstallTwitter() {
        InAppActivity shop = openShop();
        // With nothing registered for an image ACTION_SEND, the share button offers an install
        // dialog and pays nothing.
        shop.twitterLikeButton.performClick();
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(install.isShowing());
        assertEquals(500, money());

        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Composer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), twitter);
        for (int i = 0; i < 2; i++) {
            shop.twitterLikeButton.performClick();
            Intent tweet = started(shop);
            assertEquals("com.twitter.android", tweet.getPackage());
            // Two OK results leave 650 = 500 + 150, so only the first share pays.
            shadowOf(shop).receiveResult(tweet, Activity.RESULT_OK, null);
        }
        assertEquals(650, money());
    }
}
