/*
 * Handles a change of the dashboard's current stream. It records the new selection on the
 * activity, restarts the delayed details and preview tasks, and fills the description panel at
 * once. Live channels show their number, name and icon, while movies and series share the movie
 * panel and show only the title. Passing the model that is already selected does nothing.
 */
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
        // This equality check stops repeated calls for the same model from restarting the timers
        // and releasing the player.
        if (activity.selectedModel == baseModel) return
        activity.dashboardViewModel.isLoading().value = true
        activity.releaseVideoPlayer()
        // Pending tasks are removed before new ones are posted, so only the latest selection's
        // details run after 700 ms and its preview after 1500 ms. Moving quickly across items
        // never fires the tasks for the items passed over.
        activity.uiHandler.removeCallbacks(activity.previewRunnable)
        activity.mainHandler.removeCallbacks(activity.showDetailsRunnable)
        activity.streamId = streamID
        activity.selectedModel = baseModel
        activity.streamType = streamType
        activity.mainHandler.postDelayed(activity.showDetailsRunnable, 700)
        activity.uiHandler.postDelayed(activity.previewRunnable, 1500)

        val b = activity.binding
        when {
            baseModel is LiveChannelModel -> {
                b.includeLiveTvDesc.root.visibility = View.VISIBLE
                b.includeMovieDesc.root.visibility = View.GONE
                // Every text passes through sanitize before display. The icon loads with Glide,
                // which shows the placeholder until the image arrives.
                b.includeLiveTvDesc.channelNumber.text = baseModel.num.toString().sanitize()
                b.includeLiveTvDesc.channelName.text = baseModel.name.sanitize()
                Glide.with(b.includeLiveTvDesc.channelIcon)
                    .load(baseModel.stream_icon)
                    .placeholder(R.drawable.placeholder)
                    .into(b.includeLiveTvDesc.channelIcon)
            }
            baseModel is VodModel -> {
                b.includeLiveTvDesc.root.visibility = View.GONE
                b.includeMovieDesc.root.visibility = View.VISIBLE
                b.includeMovieDesc.movieTitle.text = baseModel.name.sanitize()
            }
            baseModel is SeriesModel -> {
                b.includeLiveTvDesc.root.visibility = View.GONE
                b.includeMovieDesc.root.visibility = View.VISIBLE
                b.includeMovieDesc.movieTitle.text = baseModel.name.sanitize()
            }
        }
    }
}
