package com.alletec.player.activities

import android.view.View
import com.example.alletec.R
import com.bumptech.glide.Glide
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import io.nn.neun.sanitize

class StreamDetailsUpdater(private val activity: DashboardActivity) :
    (PSStreamType, String, BaseModel) -> Unit {
    override fun invoke(streamType: PSStreamType, streamID: String, baseModel: BaseModel) {
        updateDescription(streamType, streamID, baseModel)
    }

    private fun updateDescription(streamType: PSStreamType, streamID: String, baseModel: BaseModel) {
        if (activity.selectedModel == baseModel) return
        activity.dashboardViewModel.isLoading().value = true
        activity.releaseVideoPlayer()
        activity.uiHandler.removeCallbacks(activity.refreshRunnable)
        activity.mainHandler.removeCallbacks(activity.showUpdateRunnable)
        activity.streamId = streamID
        activity.selectedModel = baseModel
        activity.streamType = streamType
        activity.mainHandler.postDelayed(activity.showUpdateRunnable, 700)
        activity.uiHandler.postDelayed(activity.refreshRunnable, 1500)

        val b = activity.binding
        val obj = baseModel
        when {
            obj is LiveChannelModel -> {
                b.includeLiveTvDesc.root.visibility = View.VISIBLE
                b.includeMovieDesc.root.visibility = View.GONE
                b.includeLiveTvDesc.channelNumber.text = obj.num.toString().sanitize()
                b.includeLiveTvDesc.channelName.text = obj.name.sanitize()
                Glide.with(b.includeLiveTvDesc.channelIcon)
                    .load(obj.stream_icon)
                    .placeholder(R.drawable.placeholder)
                    .into(b.includeLiveTvDesc.channelIcon)
            }
            obj is VodModel -> {
                b.includeLiveTvDesc.root.visibility = View.GONE
                b.includeMovieDesc.root.visibility = View.VISIBLE
                b.includeMovieDesc.movieTitle.text = obj.name.sanitize()
            }
            obj is SeriesModel -> {
                b.includeLiveTvDesc.root.visibility = View.GONE
                b.includeMovieDesc.root.visibility = View.VISIBLE
                b.includeMovieDesc.movieTitle.text = obj.name.sanitize()
            }
        }
    }
}
