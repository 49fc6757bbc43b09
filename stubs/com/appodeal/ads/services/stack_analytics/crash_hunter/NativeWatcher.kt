/*
 * Stand-in for the Appodeal SDK's native crash watcher, which needs the SDK's native library and
 * cannot be had here: starting and stopping only log.
 */
package com.appodeal.ads.services.stack_analytics.crash_hunter

import com.appodeal.ads.services.stack_analytics.StackAnalyticsService

internal class NativeWatcher(private val enabled: Boolean, listener: NativeCrashListener) {

    fun start() {
        StackAnalyticsService.log("Crash", "native", "start (enabled: $enabled)")
    }

    fun stop() {
        StackAnalyticsService.log("Crash", "native", "stop")
    }
}
