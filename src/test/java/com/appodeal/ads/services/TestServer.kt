/*
 * Test helpers for code that talks HTTP. TestServer records each request body and answers with
 * whatever status is set. TestDataProvider supplies the network state and the base of each report.
 * waitUntil polls a condition. Tests pass url to the code under test, then read bodies or change
 * status, and close stops the server.
 */
package com.appodeal.ads.services

import android.content.Context
import com.appodeal.ads.services.stack_analytics.DataProvider
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * An HTTP server on 127.0.0.1 that records what is posted and answers with [status].
 */
class TestServer : AutoCloseable {

    val bodies = CopyOnWriteArrayList<String>()

    @Volatile
    var status = 200

    /**
     * Port 0 lets the system pick a free port, which url reads back, so each server gets its own.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            bodies += exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val answer = "{}".toByteArray()
            // Every request gets the body "{}" under the status set at that moment. status is
            // volatile because the handler runs on the server's thread.
            exchange.sendResponseHeaders(status, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        start()
    }

    val url = "http://127.0.0.1:${server.address.port}/"

    override fun close() {
        server.stop(0)
    }
}

/**
 * What the SDK would hand in: the network state and the base of each report.
 */
class TestDataProvider(override val crashReportUrl: String?, var online: Boolean = true) : DataProvider {
    override fun isOnline() = online
    override fun isNetworkAvailable() = online
    override fun createReport(context: Context) = JSONObject().put("app", "test")
}

fun waitUntil(condition: () -> Boolean) {
    // Polls every 20 ms for up to five seconds, then fails with "timed out".
    val end = System.currentTimeMillis() + 5_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
