/*
 * Stand-in for the Appodeal SDK's stack analytics service, which ships in the SDK and cannot be
 * had here: its logger.
 */
package com.appodeal.ads.services.stack_analytics

import android.util.Log

class StackAnalyticsService {

    companion object {
        private const val TAG = "StackAnalytics"

        fun log(tag: String, func: String, msg: String?) {
            Log.d(TAG, "[$tag] $func: ${msg.orEmpty()}")
        }

        fun trace(func: String) {
            Log.v(TAG, "trace $func")
        }

        fun error(throwable: Throwable) {
            Log.e(TAG, "error", throwable)
        }
    }
}
