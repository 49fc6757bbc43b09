package com.appodeal.ads.services.stack_analytics.event_service

/**
 * Where the SDK keeps events until they are sent; the SDK hands it in.
 */
interface EventStore {

    fun size(): Long

    /**
     * The oldest events, at most [size] of them.
     */
    fun getBatch(size: Long): List<EventPayload>

    /**
     * The ids are the ones carried in EventPayload.id.
     */
    fun delete(ids: List<Long>)

    fun add(payload: EventPayload)
}
