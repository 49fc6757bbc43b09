/*
 * Sends a list of strings as one JSON array body through the HTTP client on the IO dispatcher. On
 * success it returns the same list that was sent, or an empty list if the client yields null.
 */
package com.appodeal.ads.services.sentry_analytics.mds

import com.appodeal.ads.modules.libs.network.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal class MdsEventRequestJob(
    private val client: HttpClient.Json,
    private val method: HttpClient.Method,
    val dataBinder: (List<String>) -> JSONArray
    ) {

    /**
     * Ignores the response bytes and returns the strings it was built with, so a successful
     * request echoes its input.
     */
    class ResponseDataProvider(private val data: List<String>) : (ByteArray) -> List<String> {

        override fun invoke(response: ByteArray): List<String> = data
    }

    suspend operator fun invoke(url: String, data: List<String>): Result<List<String>> =
        withContext(Dispatchers.IO) {
            client.enqueue(
                method,
                url,
                dataBinder(data).toString().toByteArray(),
                ResponseDataProvider(data)
            ).map { it ?: emptyList() }
        }
}
