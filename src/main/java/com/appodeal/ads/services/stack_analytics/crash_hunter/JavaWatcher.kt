package com.appodeal.ads.services.stack_analytics.crash_hunter

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * A watchdog thread: when the main thread leaves a posted tick unanswered for [TIMEOUT_MS], it
 * reports a [JavaCrashException] once, until the main thread answers again.
 */
internal class JavaWatcher(context: Context, private val listener: ExceptionListener) : Thread("JavaWatcher") {

    interface ExceptionListener {
        fun onException(exception: JavaCrashException)
    }

    @Volatile
    var stopped = false

    @Volatile
    private var ticks = 0L

    private val mainHandler = Handler(context.mainLooper)

    init {
        // A daemon thread does not keep the process alive.
        isDaemon = true
    }

    override fun run() {
        var reported = false
        while (!stopped) {
            val before = ticks
            // The main thread bumps the count only once it runs this; an unchanged count after the
            // sleep means it was blocked.
            mainHandler.post { ticks++ }
            try {
                sleep(TIMEOUT_MS)
            } catch (e: InterruptedException) {
                // An interrupt ends the watcher for good.
                return
            }
            if (ticks != before) {
                reported = false
            } else if (!reported && !stopped) {
                reported = true
                listener.onException(JavaCrashException(Looper.getMainLooper().thread))
            }
        }
    }

    companion object {
        const val TIMEOUT_MS = 5_000L
    }
}
