/*
 * Stand-in for the Appodeal SDK's JSON helpers, which ship in the SDK and cannot be had here.
 */
package com.appodeal.ads.modules.common.internal.ext

import org.json.JSONObject

/**
 * Writes the fields into this object.
 */
fun JSONObject.jsonObject(fields: JSONObject.() -> Unit): JSONObject = apply(fields)
