/*
 * Stand-in for the Appodeal SDK's HTTP client, which ships in the SDK and cannot be had here: a
 * plain blocking request through HttpURLConnection.
 */
package com.appodeal.ads.modules.libs.network

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

interface HttpClient {

    enum class Method { GET, POST }

    /**
     * Sends the body to the url; a 2xx answer gives the parsed response, anything else a failure.
     */
    fun <T> enqueue(method: Method, url: String, body: ByteArray?, parser: (ByteArray) -> T?): Result<T?>

    /**
     * Sends and receives JSON.
     */
    object Json : HttpClient {
        private const val TIMEOUT_MS = 15_000

        override fun <T> enqueue(method: Method, url: String, body: ByteArray?, parser: (ByteArray) -> T?): Result<T?> =
            runCatching {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = method.name
                    connection.connectTimeout = TIMEOUT_MS
                    connection.readTimeout = TIMEOUT_MS
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    if (body != null) {
                        connection.doOutput = true
                        connection.outputStream.use { it.write(body) }
                    }
                    val code = connection.responseCode
                    if (code !in 200..299) {
                        throw IOException("HTTP $code from $url")
                    }
                    parser(connection.inputStream.use { it.readBytes() })
                } finally {
                    connection.disconnect()
                }
            }
    }
}
