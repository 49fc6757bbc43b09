/*
 * Checks how AdjustPurchaseValidator turns purchases into Adjust events and validation results,
 * reading the events back from Robolectric's log under the "Adjust" tag. The validator is
 * configured so each token becomes "token_" plus the event name and every event carries
 * source=partner. Each purchase is coins_350 in USD with level=3; only its type and price string
 * vary.
 */
package com.appodeal.ads.services.adjust.purchasable

import com.adjust.sdk.purchase.ADJPVerificationState
import com.appodeal.ads.inapp.InAppPurchase
import com.appodeal.ads.modules.common.internal.service.InAppPurchaseValidationResult.Failure
import com.appodeal.ads.modules.common.internal.service.InAppPurchaseValidationResult.Success
import com.appodeal.ads.service.ServiceError
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdjustPurchaseValidatorTest {

    private val validator = AdjustPurchaseValidator().apply {
        configure({ "token_$it" }, { mapOf("source" to "partner") })
    }

    private fun purchase(type: InAppPurchase.Type, price: String?) = InAppPurchase(
        type, "coins_350", "purchase-token", "payload", price, "USD", "order-1", "signature", 1_700_000_000_000,
        mapOf("level" to "3")
    )

    private fun adjustLogs() = ShadowLog.getLogsForTag("Adjust").map { it.msg }

    @Test
    fun anInAppPurchaseResumesWithTheVerificationAnswer() {
        // A full validatePurchase of an in-app item ends as a PurchaseValidationError and logs one
        // event, token_hs_sdk_purchase_error, with no revenue.
        val result = runBlocking { validator.validatePurchase(purchase(InAppPurchase.Type.InApp, "$0.99")) }
        assertTrue((result as Failure).error is ServiceError.Adjust.PurchaseValidationError)
        assertTrue(adjustLogs().single().startsWith("event AdjustEvent{token=token_hs_sdk_purchase_error, revenue=null"))
    }

    @Test
    fun aPassedVerificationTracksTheRevenueWhenThePriceParses() {
        val passed = ADJPVerificationState.ADJPVerificationStatePassed
        // In the passed state, "$4.99" parses to revenue 4.99 in the purchase's currency, and the
        // purchase's own parameters are merged with the configured partner ones.
        assertEquals(Success("trackInApp"), validator.toValidationResult(purchase(InAppPurchase.Type.InApp, "$4.99"), passed))
        val event = adjustLogs().single()
        assertTrue(event, event.contains("token=token_hs_sdk_purchase, revenue=4.99 USD"))
        assertTrue(event, event.contains("partner={level=3, source=partner}"))

        // A price that does not parse, "free", gives InAppPurchaseTrackError and logs no second
        // event, so the count stays at one.
        assertEquals(Failure(ServiceError.Adjust.InAppPurchaseTrackError),
            validator.toValidationResult(purchase(InAppPurchase.Type.InApp, "free"), passed))
        assertEquals(1, adjustLogs().size)
    }

    @Test
    fun everyOtherStateIsAValidationError() {
        // Each of the three other verification states gives a PurchaseValidationError whose
        // message names that state.
        listOf(
            ADJPVerificationState.ADJPVerificationStateFailed to "Adjust purchase verification state failed",
            ADJPVerificationState.ADJPVerificationStateUnknown to "Adjust purchase verification state unknown",
            ADJPVerificationState.ADJPVerificationStateNotVerified to "Adjust purchase not verified"
        ).forEach { (state, message) ->
            val result = validator.toValidationResult(purchase(InAppPurchase.Type.InApp, "$4.99"), state)
            assertEquals(message, ((result as Failure).error as ServiceError.Adjust.PurchaseValidationError).message)
        }
    }

    @Test
    fun aSubscriptionIsTrackedWhenItsPriceParses() {
        // A subscription priced "4,99 €" is logged with price 4 USD. The currency comes from the
        // purchase, not from the price text.
        val result = runBlocking { validator.validatePurchase(purchase(InAppPurchase.Type.Subs, "4,99 €")) }
        assertEquals(Success("trackSubscription"), result)
        assertTrue(adjustLogs().single().startsWith("subscription AdjustPlayStoreSubscription{sku=coins_350, price=4 USD"))

        // A price of "—" does not parse, so tracking fails with SubscriptionTrackError and no
        // second event is logged.
        val unparsed = runBlocking { validator.validatePurchase(purchase(InAppPurchase.Type.Subs, "—")) }
        assertEquals(Failure(ServiceError.Adjust.SubscriptionTrackError), unparsed)
        assertEquals(1, adjustLogs().size)
    }
}
