/*
 * Compares EPG descriptions by start_time, so a sort using it puts earlier programmes before later
 * ones.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription

class ShowChannelDetailActivity_StartTimeComparator : Comparator<EPGModelDescription> {
    override fun compare(a: EPGModelDescription, b: EPGModelDescription): Int {
        return compareValues(a.start_time, b.start_time)
    }
}
