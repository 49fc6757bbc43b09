package com.appodeal.ads.services.stack_analytics.crash_hunter

import org.json.JSONObject

/**
 * Writes the name and state of the thread that stopped answering into a report.
 */
internal class JavaCrashFields(private val exception: JavaCrashException) : (JSONObject) -> Unit {

    override fun invoke(report: JSONObject) {
        report.put("thread", exception.thread.name)
        // The state is read when the report is written, so it may differ from when the block was
        // seen.
        report.put("thread_state", exception.thread.state.name)
    }
}
