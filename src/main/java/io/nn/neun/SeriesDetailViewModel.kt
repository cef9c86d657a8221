/*
 * Asks the SDK for series info on every loadSeries call and stores whatever its callback returns
 * in seriesInfo, overwriting the previous value.
 */
package io.nn.neun

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel

/** Series info for SeriesDetailActivity; null when it cannot be loaded. */
class SeriesDetailViewModel : ViewModel() {
    val seriesInfo = MutableLiveData<MediaInfoModel?>()

    fun loadSeries(seriesId: String) {
        PurpleSDK.getSeriesInfo(seriesId) { seriesInfo.value = it }
    }
}
