/*
 * Stand-in for the Appodeal SDK's stack analytics sender, which ships in the SDK and cannot be had
 * here: posts events and crash reports as JSON.
 */
package com.appodeal.ads.services.stack_analytics

import android.content.Context
import com.appodeal.ads.modules.libs.network.HttpClient
import com.appodeal.ads.services.stack_analytics.event_service.EventPayload
import org.json.JSONArray
import org.json.JSONObject

object EventSender {

    /**
     * Posts a batch of events inside a report to the url.
     */
    class EventSenderBuilder(private val url: String, private val dataProvider: DataProvider) {
        fun send(context: Context, events: List<EventPayload>): Result<JSONObject?> =
            post(url, dataProvider.createReport(context).put("events", JSONArray(events.map { it.event })))
    }

    /**
     * Posts stored crash reports, as a JSON array, to the provider's crash report url.
     */
    class Builder(private val dataProvider: DataProvider) {
        fun send(context: Context, reports: List<String>): Result<JSONObject?> {
            val url = dataProvider.crashReportUrl
                ?: return Result.failure(IllegalStateException("No crash report url"))
            return post(url, JSONArray(reports.map(::JSONObject)))
        }
    }

    private fun post(url: String, body: Any): Result<JSONObject?> =
        HttpClient.Json.enqueue(HttpClient.Method.POST, url, body.toString().toByteArray()) { response ->
            String(response).takeIf { it.isNotBlank() }?.let(::JSONObject)
        }
}
