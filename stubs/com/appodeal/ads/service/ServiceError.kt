/*
 * Stand-in for the Appodeal SDK's service errors, which ship in the SDK and cannot be had here.
 */
package com.appodeal.ads.service

sealed class ServiceError(val message: String) {

    sealed class Adjust(message: String) : ServiceError(message) {
        object SubscriptionTrackError : Adjust("Adjust subscription track error")
        object InAppPurchaseTrackError : Adjust("Adjust in-app purchase track error")
        class PurchaseValidationError(message: String) : Adjust(message)
    }
}
