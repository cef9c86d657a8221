/*
 * Serves both movies and series from one set of LiveData: streams picks the series DAO for SERIES
 * and the VOD DAO for every other type. Category lists go to three separate LiveData, so the main
 * list, a reload and a picker dialog do not trigger each other's observers. Count and page
 * requests split on the query: an empty query means browsing a category, anything else means a
 * search.
 */
package io.nn.neun

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdknums.PSStreamType

/** Data of the movie/series browser (ShowDetailActivity). Lists are read in pages of 300. */
class ShowDetailViewModel : ViewModel() {
    val shimmerVisibility = MutableLiveData<Boolean>()
    /**
     * Read-only view of shimmerVisibility; the getter returns that same object each time.
     */
    val shimmerVisible: LiveData<Boolean> get() = shimmerVisibility

    val categories = MutableLiveData<List<BaseModel>?>()
    val reloadedCategories = MutableLiveData<List<BaseModel>?>()
    val dialogCategories = MutableLiveData<List<BaseModel>?>()
    val channels = MutableLiveData<List<BaseModel>?>()
    val channelCount = MutableLiveData<Long?>()
    val searchCount = MutableLiveData<Long?>()
    val searchResults = MutableLiveData<List<BaseModel>>()
    val vodInfo = MutableLiveData<MediaInfoModel?>()
    val seriesInfo = MutableLiveData<MediaInfoModel?>()

    private fun streams(type: PSStreamType) = if (type == PSStreamType.SERIES) PurpleSDK.db.series() else PurpleSDK.db.vod()

    fun loadCategories(type: PSStreamType) {
        streams(type).getCategories { categories.value = it }
    }

    fun reloadCategories(type: PSStreamType) {
        streams(type).getCategories { reloadedCategories.value = it }
    }

    fun loadCategoriesForDialog(type: PSStreamType) {
        streams(type).getCategories { dialogCategories.value = it }
    }

    /** An empty query posts the category's count on channelCount, otherwise the match count on searchCount. */
    fun searchChannels(query: String, type: PSStreamType, categoryId: String) {
        // Example: query "" in category "12" sets channelCount, while query "bat" sets searchCount
        // instead.
        streams(type).getCount(categoryId, query) { (if (query.isEmpty()) channelCount else searchCount).value = it }
    }

    /** One page of 300 rows: channels for an empty query, searchResults otherwise. */
    fun loadChannels(query: String, type: PSStreamType, page: Int, categoryId: String) {
        // Browse pages and search pages never share a LiveData, so a search leaves the browsed
        // list intact.
        streams(type).getPage(categoryId, query, page) { if (query.isEmpty()) channels.value = it else searchResults.value = it }
    }

    fun loadVodInfo(streamId: String) {
        PurpleSDK.getVodInfo(streamId) { vodInfo.value = it }
    }

    fun loadSeriesInfo(seriesId: String) {
        PurpleSDK.getSeriesInfo(seriesId) { seriesInfo.value = it }
    }
}
