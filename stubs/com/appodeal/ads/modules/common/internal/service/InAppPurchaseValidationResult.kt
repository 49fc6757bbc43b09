/*
 * Stand-in for the Appodeal SDK's purchase validation result, which ships in the SDK and cannot
 * be had here.
 */
package com.appodeal.ads.modules.common.internal.service

import com.appodeal.ads.service.ServiceError

sealed class InAppPurchaseValidationResult {
    data class Success(val message: String) : InAppPurchaseValidationResult()
    data class Failure(val error: ServiceError) : InAppPurchaseValidationResult()
}
