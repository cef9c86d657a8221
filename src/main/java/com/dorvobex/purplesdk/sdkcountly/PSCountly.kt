/*
 * Turns app calls into flat string maps and queues them in pending. record stamps each event with
 * its key and time, adds the segmentation, and schedules send. send always takes the oldest event
 * and removes it only after its request returns, so events go out in order and a failure stops the
 * drain until the next record. startEvent and endPlayerEvent share started to time playback.
 */
package com.dorvobex.purplesdk.sdkcountly

import android.app.Activity
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkcore.sdkScope
import com.dorvobex.purplesdk.sdknums.PSEventName
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.dorvobex.purplesdk.sdknums.PSStatus
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdknums.PSType
import com.dorvobex.purplesdk.sdkretrofit.PSHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch

// Analytics facade (PurpleSDK.countly). Events are recorded only with the user's consent and
// wait in `pending` until they are sent to the analytics server (the maker's /analytics/event, data in
// the query); one that cannot be sent stays for the next try.
class PSCountly {
    @OptIn(ExperimentalCoroutinesApi::class)
    private val sender = Dispatchers.IO.limitedParallelism(1)

    @Volatile
    internal var consent = true
    internal val pending = ArrayList<Map<String, String>>()
    /**
     * Start times by event name; a second startEvent with the same name overwrites the first.
     */
    private val started = HashMap<String, Long>()

    private fun record(name: String, segmentation: Map<String, String> = emptyMap()) {
        if (!consent) return
        val event = linkedMapOf("key" to name, "timestamp" to System.currentTimeMillis().toString())
        // The segmentation is added after key and timestamp, so a segment named "key" or
        // "timestamp" replaces them.
        event.putAll(segmentation)
        synchronized(pending) { pending.add(event) }
        sdkScope.launch(sender) { send() }
    }

    private fun send() {
        while (true) {
            // The event is only read, not taken, so it stays queued while its request is in
            // flight.
            val event = synchronized(pending) { pending.firstOrNull() } ?: return
            val query = event.entries.joinToString("&") { "${it.key}=${PSHttp.enc(it.value)}" }
            try {
                PSHttp.get("${PSHttp.MAKER_BASE}/analytics/event?$query", PurpleSDK.userAgentProvider.userAgentCode)
            } catch (e: Exception) {
                return
            }
            // Reached only when the request returned without throwing.
            synchronized(pending) { pending.remove(event) }
        }
    }

    fun onStart(activity: Activity) = record("session_start", mapOf("activity" to activity.javaClass.simpleName))

    fun onStop() = record("session_stop")

    fun logEvent(name: String) = record(name)

    /**
     * Same as recordEvent: the segment is sent under the name "segment".
     */
    fun logEvent(name: String, segment: String) = recordEvent(name, segment)

    fun logCountlyEvent(name: String) = record(name)

    fun recordEvent(name: String, segment: String) = record(name, mapOf("segment" to segment))

    fun recordPurchaseAttempt(verified: Boolean, completed: Boolean, billingFailed: Boolean, plan: String, productId: String) =
        record(
            "PURCHASE", mapOf(
                "verified" to verified.toString(), "completed" to completed.toString(),
                "billing_failed" to billingFailed.toString(), "plan" to plan, "product_id" to productId
            )
        )

    fun startEvent(name: String) {
        synchronized(started) { started[name] = System.currentTimeMillis() }
    }

    // Ends the PLAYER event begun by startEvent, with its duration in seconds.
    fun endPlayerEvent(streamType: PSStreamType, player: PSPlayerType) {
        // remove both reads and clears the start time, so a second end without a new start records
        // nothing. Example: a start at 10000 ms and an end at 75500 ms give duration "65".
        val begin = synchronized(started) { started.remove(PSEventName.PLAYER.name) } ?: return
        record(
            PSEventName.PLAYER.name, mapOf(
                "stream_type" to streamType.nm, "player" to player.name,
                "duration" to ((System.currentTimeMillis() - begin) / 1000).toString()
            )
        )
    }

    fun sendAdEvent(streamTypeNm: String, adsType: PSType, status: PSStatus) =
        record("ADS", mapOf("stream_type" to streamTypeNm, "ads_type" to adsType.name, "status" to status.name))
}
