/*
 * Drives ExceptionHandler against a local TestServer. Before each test a recording handler becomes
 * the JVM default, so the test can see crashes passed on to it. crash() calls whatever default
 * handler is current. Reports are read back through CrashStore. tearDown cancels the IO scope,
 * stops the server and restores the original default.
 */
package com.appodeal.ads.services.stack_analytics.crash_hunter

import com.appodeal.ads.services.TestDataProvider
import com.appodeal.ads.services.TestServer
import com.appodeal.ads.services.waitUntil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.test.TestScope
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExceptionHandlerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val server = TestServer()
    private val scope = CoroutineScope(Dispatchers.IO)
    private val handedOn = mutableListOf<Throwable>()
    /**
     * Collects what it receives, so a test can check that a crash was passed on.
     */
    private val previous = Thread.UncaughtExceptionHandler { _, e -> handedOn += e }
    private var original: Thread.UncaughtExceptionHandler? = null

    @Before
    fun setPreviousHandler() {
        original = Thread.getDefaultUncaughtExceptionHandler()
        // This runs before any ExceptionHandler is built in a test.
        Thread.setDefaultUncaughtExceptionHandler(previous)
    }

    @After
    fun tearDown() {
        scope.cancel()
        server.close()
        Thread.setDefaultUncaughtExceptionHandler(original)
    }

    private fun handler(mode: String) =
        ExceptionHandler(context, TestDataProvider(server.url), mode, false, scope)

    private fun crash() {
        Thread.getDefaultUncaughtExceptionHandler()!!
            .uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
    }

    @Test
    fun anUncaughtExceptionIsSavedHandedOnAndSent() {
        val handler = handler("default")
        try {
            crash()
            assertEquals("boom", handedOn.single().message)
            // The saved report is the provider's base object (app=test) plus the exception's class
            // name and message.
            val report = JSONObject(CrashStore(context).getReports(false).single())
            assertEquals("test", report.getString("app"))
            assertEquals(IllegalStateException::class.java.name, report.getString("exception"))
            assertEquals("boom", report.getString("message"))

            handler.sendExceptions()
            // Sending runs on the scope's IO threads, so the test polls until the store empties.
            // The one posted body is a JSON array holding the report unchanged.
            waitUntil { CrashStore(context).isEmpty() }
            assertEquals(report.toString(), JSONArray(server.bodies.single()).getJSONObject(0).toString())
        } finally {
            handler.stop()
        }
        // After stop, the recording handler is the default again.
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler())
    }

    @Test
    fun aFailedSendKeepsTheReports() {
        server.status = 500
        val handler = handler("default")
        try {
            crash()
            handler.sendExceptions()
            waitUntil { server.bodies.isNotEmpty() }
            // The pause gives any delete time to happen before the test checks that the report is
            // still stored.
            Thread.sleep(200)
            assertEquals(1, CrashStore(context).getReports(false).size)
        } finally {
            handler.stop()
        }
    }

    @Test
    fun aFailedSendIsRetriedAfterTheWait() {
        val time = TestScope()
        server.status = 500
        // With a TestScope as the handler's scope its delays are virtual. runCurrent performs the
        // first, failing send without moving time, and advanceUntilIdle skips through the wait to
        // the retry.
        val handler = ExceptionHandler(context, TestDataProvider(server.url), "default", false, time)
        try {
            crash()
            handler.sendExceptions()
            time.testScheduler.runCurrent()
            assertEquals(1, server.bodies.size)
            server.status = 200
            time.testScheduler.advanceUntilIdle()
            assertEquals(2, server.bodies.size)
            assertTrue(CrashStore(context).isEmpty())
        } finally {
            handler.stop()
        }
    }

    @Test
    fun modeOffKeepsNothing() {
        CrashStore(context).save(JSONObject().put("exception", "old").toString())
        // In mode "off", building the handler empties the store and leaves the default handler as
        // it was, so the later crash stores nothing and nothing is sent.
        handler("off")
        assertTrue(CrashStore(context).isEmpty())
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler())
        crash()
        assertTrue(CrashStore(context).isEmpty())
        assertTrue(server.bodies.isEmpty())
    }
}
