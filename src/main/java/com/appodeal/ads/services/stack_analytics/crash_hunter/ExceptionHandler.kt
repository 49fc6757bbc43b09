/*
 * Captures crashes from three sources: the default uncaught-exception handler, a JavaWatcher
 * listener and a NativeWatcher callback. Each crash becomes a JSON report built by DataProvider
 * and is saved to CrashStore only while the store is enabled. Construction saves the given mode
 * first, then either starts capture or stops and disables the store. sendExceptions uploads stored
 * reports on the coroutine scope, deleting them on success and retrying after two minutes on
 * failure.
 */
package com.appodeal.ads.services.stack_analytics.crash_hunter

import android.content.Context
import com.appodeal.ads.modules.common.internal.ext.jsonObject
import com.appodeal.ads.services.stack_analytics.DataProvider
import com.appodeal.ads.services.stack_analytics.EventSender
import com.appodeal.ads.services.stack_analytics.StackAnalyticsService.Companion as logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.PrintWriter
import java.io.StringWriter

internal class ExceptionHandler(
    private val context: Context,
    private val dataProvider: DataProvider,
    exceptionHandlerMode: String,
    private val nativeEnabled: Boolean,
    val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) {

    private val store = CrashStore(context)
    private var javaWatcher: JavaWatcher? = null
    private var nativeWatcher: NativeWatcher? = null

    private var sendJob: Job? = null
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * Retry delay after a failed upload: 2 * 60 * 1000 = 120000 ms.
     */
    private val timeoutMs = 2L * 60 * 1000

    init {
        val old = store.getMode()
        // The new mode is saved before isEnabled is checked, so that check reflects the mode
        // passed to this constructor.
        store.setMode(exceptionHandlerMode)
        logger.log("Crash", "handlerMode", "$old -> ${store.getMode()}")
        if (store.isEnabled()) {
            start(context)
        } else {
            stop()
            store.disable()
        }
    }

    private fun start(context: Context) {
        logger.log("Crash", "start", null)
        // Kept so that stop can restore it and the new handler can pass crashes on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        // Set our exception handler.
        val handler = object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(thread: Thread, tr: Throwable) {
                try {
                    tr.printStackTrace(PrintWriter(StringWriter()))
                    // The report is stored before delegating, because the previous handler may end
                    // the process.
                    handleException(tr)

                    // If there was another handler before us, delegate exception handling to it.
                    defaultHandler?.let {
                        // If the other handler is the same as we set, pass null to
                        // prevent endless recursion.
                        val realHandler =
                            if (defaultHandler == this) null else defaultHandler
                        realHandler?.uncaughtException(thread, tr)
                    }
                } catch (e: Throwable) {
                    // Errors inside the crash handler are ignored.
                }
            }
        }

        Thread.setDefaultUncaughtExceptionHandler(handler)

        javaWatcher = JavaWatcher(context, object : JavaWatcher.ExceptionListener {
            override fun onException(exception: JavaCrashException) {
                handleException(exception)
            }
        }).also {
            it.start()
        }

        nativeWatcher = NativeWatcher(nativeEnabled, NativeCrashCallback()).also {
            it.start()
        }
        // Starting also tries to upload any reports already in the store.
        sendExceptions()
    }

    fun stop() {
        logger.log("Crash", "stop", null)

        // Remove the java exception handler...
        if (defaultHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler)
        }

        // Kill the caught exceptions watcher...
        javaWatcher?.let {
            it.stopped = true
            it.interrupt()
        }

        // Stop listening for native crashes
        nativeWatcher?.stop()
    }

    private fun handleException(exception: Throwable) {
        // storeReport is @Synchronized on the same instance, so calling it while this lock is held
        // re-enters without blocking.
        synchronized(this) {
            try {
                val json = dataProvider.createReport(context).apply {
                    // Every report gets the throwable's fields, and exceptions from JavaWatcher
                    // also get their JavaCrashFields.
                    jsonObject(ThrowableFields(exception))
                    if (exception is JavaCrashException) {
                        jsonObject(JavaCrashFields(exception))
                    }
                }
                storeReport(json)
            } catch (e: Throwable) {
                logger.error(e)
            }
        }
    }

    fun sendExceptions() {
        try {
            if (!dataProvider.isNetworkAvailable()) {
                logger.log("Crash", "send", "skip: no network connection")
                return
            } else if (store.isEmpty()) {
                logger.log("Crash", "send", "skip: store is empty")
                return
            } else if (sendJob == null || sendJob?.isCompleted == true) {
                logger.log("Crash", "send", "start")
                // The list is taken before launching, so a success deletes only these reports and
                // keeps any saved during the upload.
                val reports = store.getReports(false)
                sendJob = scope.launch {
                    val result = EventSender.Builder(dataProvider).send(context, reports)
                    if (result.isSuccess) {
                        store.delete(reports)
                    }

                    result.exceptionOrNull()?.let {
                        // Any failed result waits 120000 ms and then retries, and the retry checks
                        // the network and an empty store again.
                        delay(timeoutMs)
                        // This job is still running: it lets the retry start the next one.
                        sendJob = null
                        sendExceptions()
                    }
                }
            } else {
                logger.log("Crash", "send", "skip: previous task not finished")
            }
        } catch (e: Throwable) {
            logger.error(e)
        }
    }

    private inner class NativeCrashCallback : NativeCrashListener {

        override fun onNativeCrash(data: JSONObject) {
            val report = dataProvider.createReport(context).apply {
                // Native crash keys are copied onto the base report and overwrite any fields with
                // the same name.
                data.keys().forEach { key -> put(key, data.get(key)) }
            }
            storeReport(report)
        }
    }

    @Synchronized
    private fun storeReport(report: JSONObject) {
        // When the mode has disabled the store, the report is dropped and only a log line is
        // written.
        if (store.isEnabled()) {
            val json = report.toString()
            store.save(json)
        } else {
            logger.log("Crash", "store", "skip: report json is null or store is disabled.")
        }
    }

}
