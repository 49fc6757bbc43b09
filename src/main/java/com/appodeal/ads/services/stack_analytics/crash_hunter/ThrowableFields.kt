/*
 * Fills a JSON report with an exception's class name, message and printed stack, applied as a
 * function to the report.
 */
package com.appodeal.ads.services.stack_analytics.crash_hunter

import org.json.JSONObject
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Writes an exception's class, message and stack into a report.
 */
internal class ThrowableFields(private val throwable: Throwable) : (JSONObject) -> Unit {

    override fun invoke(report: JSONObject) {
        val stack = StringWriter()
        // The printed stack includes the cause chain, not just the top frames.
        throwable.printStackTrace(PrintWriter(stack))
        report.put("exception", throwable.javaClass.name)
        report.put("message", throwable.message)
        report.put("stacktrace", stack.toString())
    }
}
