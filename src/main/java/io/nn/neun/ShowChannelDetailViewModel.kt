/*
 * Each load asks the SDK live TV database and puts the callback's list in its own LiveData.
 * Categories, channels and EPG can therefore be observed separately, and a newer answer replaces
 * the older one in its LiveData.
 */
package io.nn.neun

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription

/** State of the live channel screen: live categories, the channels of one, the EPG of one channel. */
class ShowChannelDetailViewModel : ViewModel() {
    val categories = MutableLiveData<List<BaseModel>>()
    val channels = MutableLiveData<List<BaseModel>>()
    val epg = MutableLiveData<List<EPGModelDescription>>()

    fun loadCategories() = PurpleSDK.db.liveTv().getCategories { categories.value = it }

    // categoryId: a category id, or "All" / "Favorites"; the first page (300 rows).
    fun loadChannels(categoryId: String) = PurpleSDK.db.liveTv().getPage(categoryId, "", 1) { channels.value = it }

    fun loadEpg(streamId: String) = PurpleSDK.db.liveTv().getEpg(streamId) { epg.value = it }
}
