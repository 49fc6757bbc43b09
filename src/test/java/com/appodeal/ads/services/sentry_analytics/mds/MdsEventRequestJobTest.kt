/*
 * Checks that MdsEventRequestJob posts its list as a JSON array, built here by the constructor's
 * lambda, and that a successful request gives back the same list.
 */
package com.appodeal.ads.services.sentry_analytics.mds

import com.appodeal.ads.modules.libs.network.HttpClient
import com.appodeal.ads.services.TestServer
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MdsEventRequestJobTest {

    private val job = MdsEventRequestJob(HttpClient.Json, HttpClient.Method.POST) { JSONArray(it) }

    @Test
    fun postsTheListAsAJsonArrayAndGivesItBack() = TestServer().use { server ->
        val result = runBlocking { job(server.url, listOf("first", "second")) }
        assertEquals(listOf("first", "second"), result.getOrThrow())
        assertEquals("""["first","second"]""", server.bodies.single())
    }

    @Test
    fun aNon2xxAnswerIsAFailure() = TestServer().use { server ->
        server.status = 503
        // A 503 answer comes back as a failed Result rather than a thrown exception.
        assertTrue(runBlocking { job(server.url, listOf("event")) }.isFailure)
    }
}
