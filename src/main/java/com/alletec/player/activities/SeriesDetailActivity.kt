/*
 * Shows the details of one series and lets the user pick a season and play an episode. It asks the
 * view model to load series info for the id in the launching intent. When that info arrives, it
 * fills the backdrop, title, rating, release date, genre, plot and season list; if the info is
 * null, it shows a toast and closes. Choosing a season filters the full episode list down to that
 * season for the episode grid. Clicking an episode stores the full list as the playlist and opens
 * the player at that episode's position. Both grids record their selected position so that the
 * D-pad handling can move focus between them.
 */
package com.alletec.player.activities

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.example.alletec.R
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.Episodes
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.alletec.player.models.PlayerModel
import com.alletec.player.utils.AppConstants as PlayerConstants
import io.nn.neun.AppPreferences
import io.nn.neun.BaseActivity
import io.nn.neun.SeasonAdapter
import io.nn.neun.EpisodeAdapter
import io.nn.neun.GridHelper
import io.nn.neun.ImageTransformation
import io.nn.neun.ActivityNavigator as PlayerLauncher
import io.nn.neun.ActivitySeriesdetailsBinding as SeriesDetailBinding
import io.nn.neun.SeriesDetailViewModel
import io.nn.neun.PrefKeys as SettingsKeys
import io.nn.neun.StringSanitizer
import io.nn.neun.ViewExtensions
import org.koin.androidx.viewmodel.ext.android.viewModel

class SeriesDetailActivity : BaseActivity(), View.OnClickListener {
    private lateinit var binding: SeriesDetailBinding
    /**
     * Read from settings.currentModel only when the intent has extras. It is cast to SeriesModel
     * for the user agent and plot, so both are null if it holds another type.
     */
    private var baseModel: BaseModel? = null
    private var seasonAdapter: SeasonAdapter? = null
    private var episodeAdapter: EpisodeAdapter? = null
    /**
     * Stays null until the observer receives data, so season and episode callbacks do nothing
     * before the series is loaded.
     */
    private var mediaInfoModel: MediaInfoModel? = null
    private val viewModel: SeriesDetailViewModel by viewModel()
    /**
     * Holds -1 until the episode grid reports a selection. The value is a position in the filtered
     * season list, not the full list.
     */
    private var selectedEpisodeIndex: Int = -1
    /**
     * Holds -1 until the seasons grid reports a selection. Because -1 is below 3, the D-pad up
     * check also passes before any selection.
     */
    private var selectedSeasonIndex: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SeriesDetailBinding.inflate(layoutInflater)
        addContentViewWithLogo(binding.root)
        dismissLoader()
        if (settings.isTvMode) setupSeasonSpacing()
        setupViews()
        binding.tvTitle.isSelected = true
        val bundle = intent.extras
        if (bundle != null) {
            // The id must be present and non-null. Without it no load is requested, and the screen
            // shows only the views set up below.
            if (bundle.containsKey("SERIES_ID") && bundle.getString("SERIES_ID") != null) {
                viewModel.loadSeries(bundle.getString("SERIES_ID")!!)
            }
            // Assigned whether or not an id was found, as long as extras exist.
            baseModel = settings.currentModel
        }
        // The adapters are built before the observer is registered, so seasonAdapter already
        // exists when season data is submitted.
        setupSeasonAdapter()
        setupObserver()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Moving up from the first row of seasons jumps to the episodes grid
            if (binding.vgvSeasons.hasFocus() && selectedSeasonIndex < 3) {
                // The focus request result is returned directly, and super is skipped for this
                // key.
                return binding.vgvEpisodes.requestFocus()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun setupEpisodeAdapter() {
        episodeAdapter = EpisodeAdapter(settings.isMobileLayout) { episodes ->
            val index = mediaInfoModel?.getSeriesInfoModel()?.getEpisodesList()?.indexOf(episodes)
            val playerModel = PlayerModel(
                episodes.getTitle(),
                PurpleSDK.getSeriesEpisodeUrl(episodes.getId(), episodes.getContainer_extension()),
                (baseModel as? SeriesModel)?.getUserAgent(),
                AppPreferences.getString(SettingsKeys.KEY_SETTINGS_PLAYER_FOR_SERIES, PlayerConstants.defaultPlayer()),
                resources.getString(R.string.series_label),
                (baseModel as? SeriesModel)?.getPlot()
            )
            settings.setPlaylist(ArrayList(mediaInfoModel?.getSeriesInfoModel()?.getEpisodesList()!!))

            // A null episode id becomes an empty string, and a null index becomes 0.
            PlayerLauncher.openPlayer(this@SeriesDetailActivity, "seriesseasons", baseModel, playerModel, episodes.getId() ?: "", index ?: 0)
        }
        binding.vgvEpisodes.adapter = episodeAdapter
        GridHelper.configure(binding.vgvEpisodes, 4)
        binding.vgvEpisodes.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
                super.onChildViewHolderSelected(parent, child, position, subposition)
                selectedEpisodeIndex = position
            }
        })
    }

    private fun setupSeasonSpacing() {
        ViewExtensions.setItemSpacing(binding.vgvSeasons, 25)
    }

    private fun setupObserver() {
        viewModel.seriesInfo.observe(this) {
            mediaInfoModel = it
            val seriesInfo = mediaInfoModel
            if (seriesInfo != null) {
                hideLoader()
                Glide
                    .with(binding.backdrop)
                    .load(seriesInfo.getBackdrop_path())
                    .apply(RequestOptions.bitmapTransform(ImageTransformation(5)))
                    .into(binding.backdrop)
                val title = seriesInfo.getTitle()
                // Uses the title unless it is null, empty, or the text "null" in any letter case
                // (so "NULL" also falls back). In those cases it shows the sanitized name instead.
                binding.tvTitle.text = if (title != null && !title.isEmpty() && !title.equals("null", true)) title else StringSanitizer.sanitize(seriesInfo.getName())
                binding.ratingBarSeries.visibility = View.VISIBLE
                val rating = StringSanitizer.formatRating(seriesInfo.rating)
                binding.tvRating.text = rating
                // The same formatted string drives both the rating text and the bar value.
                binding.ratingBarSeries.rating = rating.toFloat()
                binding.tvRelease.text = StringSanitizer.sanitize(seriesInfo.getRelease_date())
                binding.tvGenre.text = StringSanitizer.sanitize(seriesInfo.getGenre())
                binding.tvPlot.text = StringSanitizer.sanitize(seriesInfo.getPlot())
                seriesInfo.getSeriesInfoModel()?.let { model ->
                    model.getSeasonList()?.let {
                        binding.tvSeasonCount.text = String.format("%d %s", it.size, resources.getString(R.string.seasons))
                        this.seasonAdapter?.submitList(it)
                        // Deferred with post so that the partial refresh runs after the grid
                        // handles the submitted list. The first season is refreshed with payload
                        // 100, and only when the season list is not empty.
                        binding.vgvSeasons.post {
                            if (seasonAdapter != null) {
                                val seasonSize = seriesInfo.getSeriesInfoModel()!!.getSeasonList()!!.size
                                if (seasonSize > 0) {
                                    seasonAdapter!!.notifyItemChanged(0, 100)
                                }
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(this, resources.getString(R.string.no_data_found), Toast.LENGTH_SHORT).show()
                hideLoader()
                finish()
            }
        }
    }

    private fun setupSeasonAdapter() {
        setupEpisodeAdapter()
        seasonAdapter = SeasonAdapter(settings.isMobileLayout, this) { seasons ->
            mediaInfoModel?.let { mediaInfo ->
                mediaInfo.getSeriesInfoModel()?.let { seriesInfoModel ->
                    val episodesArrayList = ArrayList<Episodes>()
                    val episodesList = seriesInfoModel.getEpisodesList()
                    if (episodesList != null) {
                        for (episode in episodesList) {
                            // The season number and the episode's season are compared as exact
                            // strings, so "1" and "01" do not match.
                            if (seasons.getSeason_number().equals(episode.getSeason(), false)) {
                                episodesArrayList.add(episode)
                            }
                        }
                    }
                    // An empty list is submitted when no episode matches or the episode list is
                    // null, which clears the grid.
                    episodeAdapter?.submitList(episodesArrayList)
                }
            }
        }
        // Marks the first season as selected before the adapter is attached or any data arrives.
        seasonAdapter!!.setSelectedIndex(0)
        binding.vgvSeasons.adapter = seasonAdapter
        GridHelper.configure(binding.vgvSeasons, 3)
        binding.vgvSeasons.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
                super.onChildViewHolderSelected(parent, child, position, subposition)
                selectedSeasonIndex = position
            }
        })
    }

    /**
     * The activity is passed to SeasonAdapter as its second argument, and any click delivered here
     * has no effect.
     */
    override fun onClick(v: View?) {}
}
