/*
 * Turns Adjust's callback-style purchase verification into a result for a suspended coroutine. The
 * caller builds this callback around its continuation and hands it to Adjust. When Adjust answers,
 * the validator maps the verification state to a validation result, and that result resumes the
 * waiting coroutine.
 */
package com.appodeal.ads.services.adjust.purchasable

import com.adjust.sdk.purchase.ADJPVerificationInfo
import com.adjust.sdk.purchase.OnADJPVerificationFinished
import com.appodeal.ads.inapp.InAppPurchase
import com.appodeal.ads.modules.common.internal.service.InAppPurchaseValidationResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Resumes the validation with the result of Adjust's verification answer.
 */
internal class VerificationCallback(
    private val continuation: CancellableContinuation<InAppPurchaseValidationResult>,
    private val validator: AdjustPurchaseValidator,
    private val purchase: InAppPurchase
) : OnADJPVerificationFinished {

    override fun onVerificationFinished(info: ADJPVerificationInfo) {
        // Only the verification state of the info is passed on, together with the purchase.
        continuation.resume(validator.toValidationResult(purchase, info.verificationState))
    }
}
