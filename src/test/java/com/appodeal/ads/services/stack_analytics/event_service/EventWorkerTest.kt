/*
 * Drives EventWorker with an in-memory EventStore and a local TestServer. Unless a test overrides
 * them, a worker gets batch size 2, a 60 s interval, an online provider without a crash url, and
 * an IO scope that is cancelled after each test. Each body is a JSON object whose events array
 * sentNames reads back as names.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import com.appodeal.ads.services.TestDataProvider
import com.appodeal.ads.services.TestServer
import com.appodeal.ads.services.waitUntil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class EventWorkerTest {

    /** Keeps events in memory, as the SDK's store would on disk. */
    private class MemoryStore : EventStore {
        val events = mutableListOf<EventPayload>()
        override fun size() = synchronized(events) { events.size.toLong() }
        override fun getBatch(size: Long) = synchronized(events) { events.take(size.toInt()) }
        /**
         * Deletes by id, leaving any event that was not in the sent batch.
         */
        override fun delete(ids: List<Long>) = synchronized(events) { events.removeAll { it.id in ids }; Unit }
        override fun add(payload: EventPayload) = synchronized(events) { events += payload; Unit }
    }

    private val server = TestServer()
    private val store = MemoryStore()
    private val scope = CoroutineScope(Dispatchers.IO)

    @After
    fun tearDown() {
        scope.cancel()
        server.close()
    }

    private fun event(id: Long) = EventPayload(id, JSONObject().put("name", "event$id"))

    private fun worker(url: String? = server.url, online: Boolean = true, batchSize: Long = 2, interval: Long = 60_000) =
        EventWorker(RuntimeEnvironment.getApplication(), store, TestDataProvider(null, online), url, batchSize, interval, scope)

    private fun sentNames() = server.bodies.map { body ->
        JSONObject(body).getJSONArray("events").let { events -> List(events.length()) { events.getJSONObject(it).getString("name") } }
    }

    @Test
    fun aFullBatchIsSentAndOnlyTheSentEventsAreDeleted() {
        store.add(event(1))
        store.add(event(2))
        // With three stored events and a batch size of two, events 1 and 2 are sent and only they
        // are deleted, leaving event 3.
        worker().addEvent(event(3))
        waitUntil { store.size() == 1L }
        assertEquals(listOf("event1", "event2"), sentNames().single())
        // The body also carries the provider's report fields, here app=test.
        assertEquals("test", JSONObject(server.bodies.single()).getString("app"))
        assertEquals(3L, store.events.single().id)
    }

    @Test
    fun aFailedSendKeepsTheEvents() {
        server.status = 500
        store.add(event(1))
        worker().addEvent(event(2))
        waitUntil { server.bodies.isNotEmpty() }
        // The pause gives any delete time to happen before the test checks that both events
        // remain.
        Thread.sleep(200)
        assertEquals(2L, store.size())
    }

    @Test
    fun aPartialBatchIsSentOnlyAfterTheInterval() {
        // One event under a batch size of five is not sent within 200 ms. After resume it goes out
        // alone once the 300 ms interval has passed.
        val worker = worker(batchSize = 5, interval = 300)
        worker.addEvent(event(1))
        Thread.sleep(200)
        assertTrue(server.bodies.isEmpty())
        worker.resume()
        waitUntil { store.size() == 0L }
        assertEquals(listOf("event1"), sentNames().single())
    }

    @Test
    fun pausingWhileASendIsPendingLetsLaterEventsBeSent() {
        // Runs nothing until the test does, so the send can be paused before it starts.
        val tasks = LinkedBlockingQueue<Runnable>()
        val worker = EventWorker(RuntimeEnvironment.getApplication(), store, TestDataProvider(null), server.url, 2, 100,
            CoroutineScope(Executor { tasks.add(it) }.asCoroutineDispatcher()))
        store.add(event(1))
        worker.addEvent(event(2))
        // One queued task runs, then the worker is paused and resumed while the send is still
        // pending.
        tasks.take().run()
        worker.pause()
        worker.resume()
        worker.addEvent(event(3))
        // Runs queued tasks one at a time until the store empties, which shows all three events
        // went out in order.
        waitUntil { tasks.poll()?.run(); store.size() == 0L }
        assertEquals(listOf("event1", "event2", "event3"), sentNames().flatten())
    }

    @Test
    fun nothingIsSentOfflineOrWithoutAUrl() {
        // An offline provider, a null url and an empty url each keep their two events, so the
        // server sees nothing and all six remain stored.
        listOf(worker(online = false), worker(url = null), worker(url = "")).forEach { worker ->
            (1L..2L).forEach { worker.addEvent(event(it)) }
        }
        Thread.sleep(300)
        assertTrue(server.bodies.isEmpty())
        assertEquals(6L, store.size())
    }
}
