/*
 * Buffers analytics events in an EventStore and uploads them in batches from a coroutine scope.
 * addEvent, resume and flush all go through report, which runs a pre-step and then calls tryReport
 * only if it can take the reporting flag, so only one check-and-send runs at a time. tryReport
 * sends only when the device is online, the store is not empty, a URL is set, and either batchSize
 * events are stored or the interval timer has set timeReached. A successful send deletes the sent
 * events and calls flush, so leftover events drain one batch after another.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import android.content.Context
import com.appodeal.ads.services.stack_analytics.DataProvider
import com.appodeal.ads.services.stack_analytics.EventSender
import com.appodeal.ads.services.stack_analytics.StackAnalyticsService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

internal class EventWorker(
    private val context: Context,
    private val eventStore: EventStore,
    private val dataProvider: DataProvider,
    private val url: String?,
    private val batchSize: Long,
    private val interval: Long,
    private val workerScope: CoroutineScope
) {

    constructor(
        context: Context,
        eventStore: EventStore,
        dataProvider: DataProvider,
        url: String?,
        batchSize: Long,
        interval: Long
    ) : this(context, eventStore, dataProvider, url, batchSize, interval, CoroutineScope(Dispatchers.Default))

    private var reportJob: Job? = null

    /**
     * True while a check or send is in progress. Every early return in tryReport and both send
     * callbacks reset it, or no later report could run.
     */
    private val reporting = AtomicBoolean(false)
    /**
     * Set by the timer that resume starts. It is cleared only when tryReport uses it to send a
     * batch smaller than batchSize.
     */
    private val timeReached = AtomicBoolean(false)

    private fun tryReport() {

        //region report preconditions
        if (!dataProvider.isOnline()) {
            val msg = "stopping: worker offline."
            StackAnalyticsService.log(TAG, FUNC_REPORT, msg)
            reporting.compareAndSet(true, false)
            return
        }

        var storeSize = eventStore.size()
        if (storeSize <= EMPTY_STORE) {
            val msg = "stopping: store is empty."
            StackAnalyticsService.log(TAG, FUNC_REPORT, msg)
            reporting.compareAndSet(true, false)
            return
        }

        // batchSize : stored event count that triggers a report
        // storeSize : number of stored events
        if (storeSize < batchSize && !timeReached.compareAndSet(true, false)) {
            val msg = "stopping: batch size not reached or time hasn't passed."
            StackAnalyticsService.log(TAG, FUNC_REPORT, msg)
            reporting.compareAndSet(true, false)
            return
        }

        if (url.isNullOrEmpty()) {
            val msg = "stopping: url is null or empty."
            StackAnalyticsService.log(TAG, FUNC_REPORT, msg)
            reporting.compareAndSet(true, false)
            return
        }
        //endregion

        val report = eventStore.getBatch(batchSize)
        StackAnalyticsService.log(
            TAG, FUNC_REPORT,
            "default report size: $batchSize, " +
                    "report size: ${report.size}, " +
                    "storeSize: $storeSize"
        )

        // When tryReport returns here, reporting stays true until one of the launched callbacks
        // clears it.
        reportJob = workerScope.launch {
            val result = EventSender.EventSenderBuilder(url, dataProvider).send(context, report)
            result.onSuccess { json ->
                StackAnalyticsService.log(TAG, FUNC_REQUEST, "onSuccess")
                // Only the sent ids are deleted, and the flag is cleared before flush so the
                // follow-up report can take it.
                eventStore.delete(report.map { it.id })
                reporting.compareAndSet(true, false)
                flush()
            }
            result.onFailure { e ->
                StackAnalyticsService.log(TAG, FUNC_REQUEST, e.message)
                reporting.compareAndSet(true, false)
            }
        }
        StackAnalyticsService.trace(FUNC_REQUEST)
    }

    fun pause() {
        StackAnalyticsService.log(TAG, FUNC_PAUSE, null)
        // Cancelling stops the in-flight send before either callback clears reporting, so it is
        // cleared here.
        reportJob?.cancel()
        reportJob = null
        reporting.set(false)
    }

    fun resume() {
        StackAnalyticsService.log(TAG, FUNC_RESUME, null)
        reportJob?.cancel()
        reportJob = null
        reporting.set(false)
        // After one interval, this marks the time as reached and makes one report attempt. It does
        // not repeat unless resume is called again.
        report {
            delay(interval)
            StackAnalyticsService.log(TAG, "report runnable", "run")
            timeReached.compareAndSet(false, true)
        }
    }

    fun addEvent(payload: EventPayload) {
        StackAnalyticsService.trace(FUNC_ADD)
        report { addEventCoroutine(payload) }
    }

    fun report(preExecute: suspend () -> Unit) {
        StackAnalyticsService.trace(FUNC_REPORT)
        workerScope.launch {
            preExecute()
            // If another attempt holds the flag, this one does nothing further, though its
            // pre-step (such as storing an event) has already run.
            if (reporting.compareAndSet(false, true)) {
                try {
                    tryReport()
                } catch (throwable: Throwable) {
                    reporting.set(false)
                    StackAnalyticsService.error(throwable)
                }
            }
        }
    }

    private fun flush() {
        report { flushCoroutine() }
    }

    private fun addEventCoroutine(payload: EventPayload) {
        eventStore.add(payload)
    }

    private fun flushCoroutine() {
        StackAnalyticsService.trace(FUNC_FLUSH)
    }

    companion object {
        private const val TAG = "Event"
        private const val FUNC_REPORT = "report"
        private const val FUNC_REQUEST = "request"
        private const val FUNC_ADD = "add"
        private const val FUNC_PAUSE = "pause"
        private const val FUNC_RESUME = "resume"
        private const val FUNC_FLUSH = "flush"
        /**
         * A store size at or below this value counts as empty.
         */
        private const val EMPTY_STORE = 0L
    }
}
