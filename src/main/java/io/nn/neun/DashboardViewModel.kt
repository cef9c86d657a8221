/*
 * Loads page 1 of the "All" list for a stream type from the SDK database and publishes it with its
 * type, setting loading before the load and clearing it when the rows arrive. Live and catch-up
 * share the live TV table; every type other than series reads VOD.
 */
package io.nn.neun

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdknums.PSStreamType

class DashboardViewModel : ViewModel() {
    private val loading = MutableLiveData(false)

    /** The row of the last loaded type, with that type. */
    val rows = MutableLiveData<Pair<PSStreamType, List<BaseModel>>>()

    fun isLoading(): MutableLiveData<Boolean> = loading

    // First page of every item of the type, from the SDK's database.
    fun loadRows(type: PSStreamType) {
        loading.value = true
        // Pairs the list with the type that was requested, so an observer can tell which load the
        // rows belong to.
        val done = { list: List<BaseModel> -> rows.value = type to list; loading.value = false }
        when (type) {
            PSStreamType.LIVE, PSStreamType.CATCHUP -> PurpleSDK.db.liveTv().getPage("All", "", 1, done)
            PSStreamType.SERIES -> PurpleSDK.db.series().getPage("All", "", 1, done)
            else -> PurpleSDK.db.vod().getPage("All", "", 1, done)
        }
    }
}
