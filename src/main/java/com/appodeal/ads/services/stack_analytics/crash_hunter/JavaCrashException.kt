package com.appodeal.ads.services.stack_analytics.crash_hunter

/**
 * The main thread stopped answering; carries that thread's stack at the time.
 */
internal class JavaCrashException(val thread: Thread) :
    Exception("Main thread blocked for ${JavaWatcher.TIMEOUT_MS} ms") {

    init {
        // The report carries the blocked main thread's stack, not the watchdog's own.
        stackTrace = thread.stackTrace
    }
}
