/*
 * Stand-in for the Appodeal SDK's stack analytics data provider, which the SDK hands in: the
 * state of the network, the base of every report and where crash reports go.
 */
package com.appodeal.ads.services.stack_analytics

import android.content.Context
import org.json.JSONObject

interface DataProvider {

    fun isOnline(): Boolean

    fun isNetworkAvailable(): Boolean

    fun createReport(context: Context): JSONObject

    val crashReportUrl: String?
}
