/*
 * Stand-in for the Appodeal SDK's internal log, which ships in the SDK and cannot be had here.
 */
package com.appodeal.ads.modules.common.internal.log

import android.util.Log

fun logInternal(tag: String, message: String) {
    Log.d(tag, message)
}
