/*
 * Orders EPG descriptions by ascending start_time via compareValues, which ranks a null value
 * below any other value.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription

class EpgStartTimeComparator: Comparator<EPGModelDescription> {
    override fun compare(o1: EPGModelDescription, o2: EPGModelDescription): Int {
        return compareValues(o1.start_time, o2.start_time)

    }
}
