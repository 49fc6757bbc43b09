/*
 * Reports Play Store purchases to Adjust and turns each outcome into an
 * InAppPurchaseValidationResult. One-time purchases go to Adjust for verification while the
 * caller's coroutine stays suspended, and toValidationResult maps the returned verification state
 * to either a revenue event or an error event. Subscriptions are tracked at once, with no
 * verification step. Both paths read the event-name mapper and partner-parameter provider that
 * configure installs, so calls made before configure use the empty defaults.
 */
package com.appodeal.ads.services.adjust.purchasable

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustPlayStoreSubscription
import com.adjust.sdk.purchase.ADJPVerificationState
import com.adjust.sdk.purchase.AdjustPurchase
import com.appodeal.ads.inapp.InAppPurchase
import com.appodeal.ads.modules.common.internal.domain.ParsePriceUseCase
import com.appodeal.ads.modules.common.internal.log.logInternal
import com.appodeal.ads.modules.common.internal.service.InAppPurchaseValidationResult
import com.appodeal.ads.modules.common.internal.service.Purchasable
import com.appodeal.ads.service.ServiceError
import com.appodeal.ads.services.adjust.EventNameProvider
import com.appodeal.ads.services.adjust.PartnerParamsProvider
import kotlinx.coroutines.suspendCancellableCoroutine

internal class AdjustPurchaseValidator : Purchasable {

    /**
     * Created on first use, so nothing is built until a priced purchase is processed.
     */
    private val parsePriceUseCase: ParsePriceUseCase by lazy { ParsePriceUseCase() }

    // Until configured, no event token is known and no partner parameters are added.
    private var eventNameMapper: (String) -> String? = { null }
    private var partnerParamsProvider: () -> Map<String, String> = { emptyMap() }

    /**
     * In-app purchases return only after Adjust's verification answer arrives, while subscriptions
     * return as soon as they are handed to Adjust.
     */
    override suspend fun validatePurchase(purchase: InAppPurchase): InAppPurchaseValidationResult {
        return when (purchase.type) {
            InAppPurchase.Type.InApp -> {
                // The call stays suspended until the continuation handed to VerificationCallback,
                // along with this validator and the purchase, is resumed.
                suspendCancellableCoroutine {
                    AdjustPurchase.verifyPurchase(
                        purchase.sku,
                        purchase.purchaseToken,
                        purchase.developerPayload,
                        VerificationCallback(it, this, purchase)
                    )
                    // Runs right after the verification request is issued, before any answer
                    // exists.
                    logInternal("AdjustService", "Appodeal invoked validatePurchase with $purchase")
                }
            }

            InAppPurchase.Type.Subs -> {
                val currency = purchase.currency
                // If the price can't be parsed, nothing is sent to Adjust and
                // SubscriptionTrackError is returned.
                parsePriceUseCase(purchase.price, currency)?.let { priceLong ->
                    val adjustSubscription = AdjustPlayStoreSubscription(
                        priceLong.toLong(),
                        currency,
                        purchase.sku,
                        purchase.orderId,
                        purchase.signature,
                        purchase.purchaseToken
                    ).apply {
                        purchaseTime = purchase.purchaseTimestamp
                        // With Map.plus the provider's entries win on duplicate keys: additional
                        // {"a":"1"} plus provider {"a":"2"} gives "a"="2". Each pair is attached
                        // both as a partner parameter and as a callback parameter.
                        purchase.additionalParameters.plus(partnerParamsProvider()).forEach { parameter ->
                            addPartnerParameter(parameter.key, parameter.value)
                            addCallbackParameter(parameter.key, parameter.value)
                        }
                    }
                    Adjust.trackPlayStoreSubscription(adjustSubscription)
                    logInternal("AdjustService", "Appodeal invoked validatePurchase with $purchase")
                    // Success here only means the subscription was passed to Adjust, not that it
                    // was verified.
                    InAppPurchaseValidationResult.Success("trackSubscription")
                } ?: InAppPurchaseValidationResult.Failure(ServiceError.Adjust.SubscriptionTrackError)
            }
        }
    }

    /**
     * Each call replaces both earlier values, and later validations pick up the new ones.
     */
    fun configure(getEventToken: EventNameProvider, getPartnerParams: PartnerParamsProvider) {
        this.eventNameMapper = getEventToken
        this.partnerParamsProvider = getPartnerParams
    }

    /**
     * Only a passed state yields Success, and only when the price parses.
     */
    fun toValidationResult(
        purchase: InAppPurchase,
        state: ADJPVerificationState
    ): InAppPurchaseValidationResult {
        return when (state) {
            ADJPVerificationState.ADJPVerificationStatePassed -> {
                val currency = purchase.currency
                parsePriceUseCase(purchase.price, currency)?.let { priceLong ->
                    val adjustEvent = AdjustEvent(eventNameMapper("hs_sdk_purchase")).apply {
                        setRevenue(priceLong, currency)
                        purchase.additionalParameters.plus(partnerParamsProvider()).forEach { parameter ->
                            addPartnerParameter(parameter.key, parameter.value)
                            addCallbackParameter(parameter.key, parameter.value)
                        }
                    }
                    // Revenue goes out only for a passed verification, as the parsed price in the
                    // purchase currency.
                    Adjust.trackEvent(adjustEvent)
                    InAppPurchaseValidationResult.Success("trackInApp")
                } ?: InAppPurchaseValidationResult.Failure(ServiceError.Adjust.InAppPurchaseTrackError)
            }

            ADJPVerificationState.ADJPVerificationStateFailed -> {
                // Failed, unknown and every other state all send the same error event and differ
                // only in the failure message.
                Adjust.trackEvent(AdjustEvent(eventNameMapper("hs_sdk_purchase_error")))
                InAppPurchaseValidationResult.Failure(
                    ServiceError.Adjust.PurchaseValidationError("Adjust purchase verification state failed")
                )
            }

            ADJPVerificationState.ADJPVerificationStateUnknown -> {
                Adjust.trackEvent(AdjustEvent(eventNameMapper("hs_sdk_purchase_error")))
                InAppPurchaseValidationResult.Failure(
                    ServiceError.Adjust.PurchaseValidationError("Adjust purchase verification state unknown")
                )
            }

            else -> {
                // Catches any state not matched by the branches above.
                Adjust.trackEvent(AdjustEvent(eventNameMapper("hs_sdk_purchase_error")))
                InAppPurchaseValidationResult.Failure(
                    ServiceError.Adjust.PurchaseValidationError("Adjust purchase not verified")
                )
            }
        }
    }
}
