package com.appodeal.ads.services.stack_analytics.event_service

import org.json.JSONObject

/**
 * An event with the id the store gave it.
 */
class EventPayload(val id: Long, val event: JSONObject)
