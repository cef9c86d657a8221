/*
 * Forwards event names to PSCountly.logEvent, statically for Java and as a Kotlin extension.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkcountly.PSCountly

object AnalyticsExtensions {
    @JvmStatic fun logEvent(countly: PSCountly, eventName: String) = countly.logEvent(eventName)
}

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun PSCountly.logCountlyEvent(name: String) = logEvent(name)
