package com.appodeal.ads.services.stack_analytics.crash_hunter

import org.json.JSONObject

/**
 * Told of a native crash, with what the native watcher recorded of it.
 */
internal interface NativeCrashListener {
    /**
     * The data object holds whatever fields the native watcher recorded.
     */
    fun onNativeCrash(data: JSONObject)
}
