/*
 * Persists the crash handler's mode string and a list of report strings in a private
 * SharedPreferences file, with the reports held as one JSON array string. Each report change reads
 * the whole array, edits it in memory and writes it back under the instance's lock. Because of
 * that lock, two concurrent saves cannot lose each other's report.
 */
package com.appodeal.ads.services.stack_analytics.crash_hunter

import android.content.Context
import org.json.JSONArray

/**
 * Keeps the crash handler's mode and its unsent reports in SharedPreferences.
 */
internal class CrashStore(context: Context) {

    private val prefs = context.getSharedPreferences("appodeal_crash_store", Context.MODE_PRIVATE)

    /**
     * Null until setMode has run, and isEnabled counts null as on, since null is not "off".
     */
    fun getMode(): String? = prefs.getString(KEY_MODE, null)

    fun setMode(mode: String) {
        prefs.edit().putString(KEY_MODE, mode).apply()
    }

    /**
     * Every mode but "off" keeps reports.
     */
    fun isEnabled(): Boolean = getMode() != MODE_OFF

    /**
     * Drops the kept reports.
     */
    @Synchronized
    fun disable() {
        prefs.edit().remove(KEY_REPORTS).apply()
    }

    fun isEmpty(): Boolean = getReports(false).isEmpty()

    @Synchronized
    fun getReports(remove: Boolean): List<String> {
        // Read before any clear, so with remove set the returned list still holds what was stored.
        // A missing key parses as an empty array.
        val stored = JSONArray(prefs.getString(KEY_REPORTS, "[]"))
        if (remove) {
            disable()
        }
        return List(stored.length()) { stored.getString(it) }
    }

    @Synchronized
    fun delete(reports: List<String>) {
        // Subtracting a set removes every copy of each listed report: stored [a, b, a] minus [a]
        // leaves [b].
        write(getReports(false) - reports.toSet())
    }

    @Synchronized
    fun save(report: String) {
        // Appends at the end; a report already stored is kept twice.
        write(getReports(false) + report)
    }

    private fun write(reports: List<String>) {
        prefs.edit().putString(KEY_REPORTS, JSONArray(reports).toString()).apply()
    }

    private companion object {
        const val KEY_MODE = "mode"
        const val KEY_REPORTS = "reports"
        const val MODE_OFF = "off"
    }
}
