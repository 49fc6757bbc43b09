/*
 * Stand-in for the Appodeal SDK's in-app purchase, which ships in the SDK and cannot be had here.
 */
package com.appodeal.ads.inapp

data class InAppPurchase(
    val type: Type,
    val sku: String,
    val purchaseToken: String,
    val developerPayload: String?,
    val price: String?,
    val currency: String?,
    val orderId: String?,
    val signature: String?,
    val purchaseTimestamp: Long,
    val additionalParameters: Map<String, String>
) {
    enum class Type { InApp, Subs }
}
