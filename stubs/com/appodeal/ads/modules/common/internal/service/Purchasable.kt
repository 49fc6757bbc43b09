/*
 * Stand-in for the Appodeal SDK's purchase service interface, which ships in the SDK and cannot
 * be had here.
 */
package com.appodeal.ads.modules.common.internal.service

import com.appodeal.ads.inapp.InAppPurchase

interface Purchasable {
    suspend fun validatePurchase(purchase: InAppPurchase): InAppPurchaseValidationResult
}
