package io.nn.neun

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdknums.PSStreamType

/** Data of the movie/series browser (ShowDetailActivity). Lists are read in pages of 300. */
class ShowDetailViewModel : ViewModel() {
    val shimmerVisibility = MutableLiveData<Boolean>()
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

    fun loadCategories(type: PSStreamType): Unit = TODO("categories of $type -> categories")

    fun reloadCategories(type: PSStreamType): Unit = TODO("categories of $type -> reloadedCategories")

    fun loadCategoriesForDialog(type: PSStreamType): Unit = TODO("categories of $type -> dialogCategories")

    /** An empty query posts the category's count on channelCount, otherwise the match count on searchCount. */
    fun searchChannels(query: String, type: PSStreamType, categoryId: String): Unit =
        TODO("count of $type in $categoryId matching '$query'")

    /** One page of 300 rows: channels for an empty query, searchResults otherwise. */
    fun loadChannels(query: String, type: PSStreamType, page: Int, categoryId: String): Unit =
        TODO("page $page of $type in $categoryId matching '$query'")

    fun loadVodInfo(streamId: String): Unit = TODO("movie info of $streamId -> vodInfo")

    fun loadSeriesInfo(seriesId: String): Unit = TODO("series info of $seriesId -> seriesInfo")
}
