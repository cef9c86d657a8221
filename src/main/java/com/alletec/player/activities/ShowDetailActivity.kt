/*
 * Drives a browsing screen for movies or series: a category label with previous and next buttons,
 * a searchable list of items in the chosen category that loads one page at a time, and a detail
 * pane for the chosen item, which on non-mobile layouts also has season and episode grids for
 * series. onCreate reads the stream type and asks the view model for categories. When they arrive,
 * addCustomCategories puts All, Favourites and Recently added in front, and handleMovement picks a
 * category and posts categoryRunnable. That runnable clears the paging state and starts a search;
 * the count observers work out totalPages and request a page, and onChannelsLoaded either builds a
 * new adapter or appends to the current one. Picking an item sets selectedModel, and showDetails
 * fills the pane and schedules detailsRunnable to fetch full movie or series info.
 */
package com.alletec.player.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.RecyclerView
import com.example.alletec.R
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkdatabase.StreamDao
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.Episodes
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdkmodels.Seasons
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.models.CustomModel
import com.alletec.player.models.PlayerModel
import com.alletec.player.utils.AppConstants
import io.nn.neun.ActivityNavigator
import io.nn.neun.ActivityShowdetailsBinding as ActivityShowDetailBinding
import io.nn.neun.AppLogger
import io.nn.neun.AppPreferences
import io.nn.neun.BaseActivity
import io.nn.neun.CategoryDialog
import io.nn.neun.ChannelListAdapter
import io.nn.neun.EpisodeAdapter
import io.nn.neun.ParentalControlDialog
import io.nn.neun.PrefKeys
import io.nn.neun.SeasonAdapter
import io.nn.neun.ShowDetailViewModel
import io.nn.neun.StringSanitizer
import io.nn.neun.ViewExtensions
import io.nn.neun.setupHorizontalGrid
import io.nn.neun.setupVerticalGrid
import io.reactivex.rxjava3.disposables.Disposable
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.ceil

class ShowDetailActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener {
    private lateinit var binding: ActivityShowDetailBinding
    private val viewModel: ShowDetailViewModel by viewModel()
    /**
     * Subscription to the parental behaviour subject; finish and onDestroy both dispose it and set
     * it to null, so whichever runs second does nothing.
     */
    private var disposable: Disposable? = null

    private var channelAdapter: ChannelListAdapter? = null
    private var seasonAdapter: SeasonAdapter? = null
    private var episodeAdapter: EpisodeAdapter? = null
    private var mediaInfo: MediaInfoModel? = null
    /**
     * Loaded items of the current category or search. The adapter gets its own copy, so clearing
     * this list does not empty the visible grid.
     */
    private var channels: ArrayList<BaseModel>? = null
    /**
     * Category list for the current stream type, with the three custom entries at indices 0 to 2
     * once addCustomCategories has run.
     */
    private var categories: ArrayList<BaseModel>? = null

    /**
     * Item whose details are shown. Set on click, or only after the parental dialog unlocks when
     * the item is locked.
     */
    private var selectedModel: BaseModel? = null
    /**
     * Item opened from the dashboard; setupChannelList matches it by uid to preselect its row.
     */
    private var dashboardModel: BaseModel? = null
    /**
     * Video id appended to the YouTube watch URL; null, empty or the text "null" all count as no
     * trailer.
     */
    private var trailerUrl: String? = null
    /**
     * Movie plot from vodInfo, handed to the player model when Watch now is pressed.
     */
    private var plot: String? = null

    private var streamType: PSStreamType = PSStreamType.VOD

    /**
     * Position in categories. It starts at -1, so the first forward move from addCustomCategories
     * lands on 0, the All entry.
     */
    private var categoryIndex: Int = -1
    /**
     * Either a server category id or one of the StreamDao custom titles; updateEmptyState and the
     * item click handler compare it against those titles.
     */
    private var categoryId: String = ""

    /**
     * Last position reported by the adapter's first callback; the scroll listener centres its
     * look-ahead on it.
     */
    private var selectedChannelPos: Int = 0
    /**
     * True until the first list is shown; it chooses which payload the initial row refresh gets.
     */
    private var isFirstLoad: Boolean = true

    /**
     * Selected position in the item grid. DPAD up leaves the grid only when this is below 1, and
     * Watch now passes it to the player.
     */
    private var focusedIndex: Int = -1

    private var focusedEpisodeIndex: Int = -1

    private var focusedSeasonIndex: Int = -1

    private var searchQuery: String = ""
    private var fromDashboard: Boolean = false
    /**
     * Set while a category or item decision is made, and cleared again at the end of
     * handleMovement and of the item click handler.
     */
    private var isParentalLocked: Boolean = false
    /**
     * Set when parental control is turned on, so the next handleMovement keeps the current
     * category, skips the dialog and loads without delay.
     */
    private var skipNextCategoryLoad: Boolean = false

    /**
     * Main-thread handler that runs detailsRunnable after the debounce in scheduleDetailsLoad.
     */
    private var handler = Handler(Looper.getMainLooper())

    // Loads the info of the selected movie or series
    private val detailsRunnable = Runnable {
        // Hides the series "no episodes" message left over from a previous item before the new
        // fetch.
        binding.txtNoDataforSeriesEpisodes.isVisible = false
        if (streamType == PSStreamType.VOD) {
            viewModel.loadVodInfo(
                if (selectedModel is VodModel) (selectedModel as VodModel).stream_id ?: "" else "",
            )
        } else {
            // The progress bar is shown only for series; the vodInfo and seriesInfo observers hide
            // it again.
            binding.progressLoadSeriesEpisode.isVisible = true
            viewModel.loadSeriesInfo(
                if (selectedModel is SeriesModel) (selectedModel as SeriesModel).series_id ?: "" else "",
            )
        }
    }
    /**
     * Separate handler that carries categoryRunnable, so category loads are posted and cancelled
     * apart from detail loads.
     */
    private var delayHandler = Handler(Looper.getMainLooper())

    // Loads the first page of the current category
    private val categoryRunnable = Runnable {
        // Resetting first sets page to 1 and isLoadingMore to false, so the next onChannelsLoaded
        // builds a fresh adapter instead of appending.
        resetState()
        viewModel.searchChannels("", streamType, categoryId)
    }

    /**
     * Paging state. totalPages is ceil(count / PAGE_SIZE). page is the next page to request and
     * grows by one per non-empty page. isLoading and previousItemCount hold off more requests
     * until the list has grown.
     */
    private var totalPages = 0
    private var loadedCount = 0
    private var page = 1
    private var isLoadingMore = false
    private var previousItemCount = 0
    private var isLoading = true
    private var scrollOffset = 0
    private var visibleCount = 0
    private var itemCount = 0

    /**
     * Only assigned on non-mobile layouts, where pagination is set up in onCreate.
     */
    private lateinit var scrollListener: RecyclerView.OnScrollListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the base layout's content with this screen's binding.
        binding = ActivityShowDetailBinding.inflate(layoutInflater)
        setContentLayout(binding.root)
        // The loading overlay stays up until the categories observer hides it.
        showLoading()
        if (appData.isMobileLayout) {
            applyResponsiveDimensions()
        }
        initBaseViews()
        // Observers are registered here, before loadCategories is called further down.
        observeParentalBehaviour()
        observeViewModel()

        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("isFromDashboard")) {
                fromDashboard = extras.getBoolean("isFromDashboard")
                // The dashboard item is copied from shared app data, not from the intent.
                appData.dashboardModel?.let { dashboardModel = it }
            }
            // Without a STREAM_TYPE extra, streamType stays VOD and no categories are requested.
            if (extras.containsKey("STREAM_TYPE") && extras.getSerializable("STREAM_TYPE") != null) {
                streamType = extras.getSerializable("STREAM_TYPE") as PSStreamType
                viewModel.loadCategories(streamType)
            }
        }

        // Must run after the extras are read, because it sets up the views by streamType.
        setupDetailViews()
        setupSeasons()
        setClickListeners()

        // Pagination on scroll only exists on non-mobile layouts.
        if (!appData.isMobileLayout) {
            setupScrollListener()
        }
    }

    override fun onClick(v: View?) {
        // Back and next cycle through the categories, wrapping at both ends.
        if (v == binding.btnBack) {
            handleMovement(false)
        } else if (v == binding.btnNext) {
            handleMovement(true)
        } else if (v == binding.edtClear) {
            binding.edtSearch.text.clear()
            searchQuery = ""
            // While the parental-lock message is shown, clearing the search does not reload, so a
            // locked category stays hidden.
            if (binding.txtNoDataforChannelVgv.isVisible && binding.txtNoDataforChannelVgv.text == resources.getString(
                    R.string.parental_locked_message,
                )
            ) {
                return
            }
            updateEmptyState(false)
            resetState()
            viewModel.searchChannels("", streamType, categoryId)
        } else if (v == binding.txtCategoryType) {
            showLoading()
            viewModel.loadCategoriesForDialog(streamType)
        } else if (v == binding.btnWatchNowSD) {
            val model = selectedModel
            if (model != null) {
                if (model is VodModel) {
                    // Builds the movie URL from the stream id and container extension. The player
                    // comes from the movie player setting, or AppConstants.defaultPlayer when it
                    // is unset.
                    val playerModel = PlayerModel(
                        model.name,
                        PurpleSDK.getMovieUrl(model.stream_id, model.container_extension),
                        model.userAgent,
                        AppPreferences.getString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_MOVIE, AppConstants.defaultPlayer()),
                        resources.getString(R.string.movies),
                        plot,
                    )
                    ActivityNavigator.openPlayer(
                        this,
                        streamType.toString(),
                        model,
                        playerModel,
                        model.stream_id ?: "",
                        focusedIndex,
                    )
                } else if (model is SeriesModel) {
                    // Series open a separate details screen, with 0 passed when the id is null or not a number.
                    val seriesId = model.series_id
                    ActivityNavigator.openSeriesDetails(this, seriesId?.toIntOrNull() ?: 0, model)
                }
            }
        } else if (v == binding.btnWatchTrailerSD) {
            // This button plays the trailer, not the content.
            watchNow()
        } else if (v == binding.imgFavoriteMovie) {
            // The current selected state is passed in, and toggleFavorite stores its negation.
            toggleFavorite(binding.imgFavoriteMovie.isSelected)
        } else if (v == binding.imgFavoriteSeries) {
            toggleFavorite(binding.imgFavoriteSeries.isSelected)
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // No focus handling for the category buttons
        when (v) {
            binding.btnBack -> {}
            binding.btnNext -> {}
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Moves D-pad focus by hand between areas the default focus search does not link. Each
        // handled case returns the requestFocus result, so the key is consumed only when focus
        // actually moved.
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    // Below 1 means the first item (0) or no selection yet (-1); only then does up
                    // jump to the search box.
                    if (binding.vgvChannelList.hasFocus() && focusedIndex < 1) {
                        return binding.edtSearch.requestFocus()
                    }

                    if (binding.hgvSeasons.hasFocus()) {
                        return binding.imgFavoriteSeries.requestFocus()
                    }
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (binding.imgFavoriteSeries.hasFocus()) {
                        return binding.hgvSeasons.requestFocus()
                    }

                    // From the header buttons, down goes to whichever favourite icon is visible
                    // for the stream type.
                    if (binding.layoutHeader.btnHeaderStart.hasFocus() || binding.layoutHeader.btnHeaderEnd.hasFocus()) {
                        val favoriteView = if (binding.imgFavoriteMovie.isVisible) {
                            binding.imgFavoriteMovie
                        } else {
                            binding.imgFavoriteSeries
                        }
                        return favoriteView.requestFocus()
                    }

                    // Fallback order from the search box is item list, Watch now, seasons, and
                    // finally the search box itself.
                    if (binding.edtSearch.hasFocus()) {
                        if (binding.vgvChannelList.childCount > 0) return binding.vgvChannelList.requestFocus()
                        if (binding.btnWatchNowSD.isVisible) return binding.btnWatchNowSD.requestFocus()
                        if (binding.hgvSeasons.isVisible) return binding.hgvSeasons.requestFocus()
                        return binding.edtSearch.requestFocus()
                    }
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    // Left from the first season or first episode returns to the item list.
                    if (binding.hgvSeasons.hasFocus() && focusedSeasonIndex < 1) {
                        return binding.vgvChannelList.requestFocus()
                    }
                    if (binding.hgvEpisodes.hasFocus() && focusedEpisodeIndex < 1) {
                        return binding.vgvChannelList.requestFocus()
                    }
                }

                else -> {}
            }
        }

        // Every other key, and any case above that did not match, uses the default handling.
        return super.onKeyDown(keyCode, event)
    }

    override fun finish() {
        super.finish()
        // Pending debounced loads are dropped so they do not run against a closing screen.
        handler.removeCallbacks(detailsRunnable)
        delayHandler.removeCallbacks(categoryRunnable)
        if (disposable != null) {
            disposable!!.dispose()
            disposable = null
        }
    }

    override fun onDestroy() {
        // Repeats the cleanup from finish; the null check keeps a second dispose from happening.
        handler.removeCallbacks(detailsRunnable)
        delayHandler.removeCallbacks(categoryRunnable)
        if (disposable != null) {
            disposable!!.dispose()
            disposable = null
        }
        super.onDestroy()
    }

    private fun setupDetailViews() {
        // The shimmer placeholder shows until the shimmer observer turns it off.
        binding.layoutShimmer.groupShimmerView.isVisible = true
        binding.txtTitleSD.isSelected = true
        binding.txtCategoryType.isSelected = true
        when (streamType) {
            PSStreamType.VOD -> {
                binding.edtSearch.hint = resources.getString(R.string.search_movies)
                val title = resources.getString(R.string.movies)
                setHeaderTitle(title)
                binding.btnWatchNowSD.isVisible = true
                binding.btnWatchTrailerSD.isVisible = true
                binding.imgFavoriteMovie.isVisible = true
                binding.imgFavoriteSeries.isVisible = false
                binding.hgvSeasons.isVisible = false
                binding.hgvEpisodes.isVisible = false
            }

            PSStreamType.SERIES -> {
                binding.edtSearch.hint = resources.getString(R.string.search_series)
                val title = resources.getString(R.string.series)
                setHeaderTitle(title)
                // Series show Watch now and the trailer button only on mobile. On other layouts
                // the seasons grid takes their place and holds a trailer entry.
                binding.btnWatchNowSD.isVisible = appData.isMobileLayout
                binding.btnWatchTrailerSD.isVisible = appData.isMobileLayout
                binding.imgFavoriteMovie.isVisible = false
                binding.imgFavoriteSeries.isVisible = true
                binding.hgvSeasons.isVisible = !appData.isMobileLayout
                binding.hgvEpisodes.isVisible = !appData.isMobileLayout
            }

            else -> {}
        }

        // Any of the search, send, next or done IME actions runs a new search in the current
        // category. Returning false leaves the event unconsumed.
        binding.edtSearch.setOnEditorActionListener { v, actionId, event ->
            AppLogger.d(TAG, "check search btnDnsCodeLoginSubmit actionId=$actionId    event=$event")
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                AppLogger.d(
                    TAG,
                    "check search condition match text=${v?.text}    edt=${binding.edtSearch.text.trim()}",
                )
                searchQuery = v?.text.toString()
                // Paging restarts so the search results replace the list instead of being
                // appended.
                resetState()
                viewModel.searchChannels(searchQuery, streamType, categoryId)
            }
            false
        }

        binding.layoutInfoLabels.txtReleaseLabel.isSelected = true
        binding.layoutInfoLabels.txtGenreLabel.isSelected = true
        binding.layoutInfoLabels.txtDurationLabel.isSelected = true
        binding.layoutInfoLabels.txtRatingLabel.isSelected = true
        binding.layoutInfoLabels.txtPlotLabel.isSelected = true
    }

    private fun setClickListeners() {
        binding.btnBack.setOnClickListener(this)
        binding.btnNext.setOnClickListener(this)
        binding.btnWatchNowSD.setOnClickListener(this)
        binding.btnWatchTrailerSD.setOnClickListener(this)
        binding.edtClear.setOnClickListener(this)
        binding.txtCategoryType.setOnClickListener(this)
        binding.imgFavoriteMovie.setOnClickListener(this)
        binding.imgFavoriteSeries.setOnClickListener(this)

        binding.btnBack.onFocusChangeListener = this
        binding.btnNext.onFocusChangeListener = this
    }

    private fun watchNow() {
        // The string "null" is rejected as well, since trailer fields can hold it as text.
        if (trailerUrl.isNullOrEmpty() || trailerUrl.equals("null", ignoreCase = true)) {
            Toast.makeText(this, R.string.trailer_not_available, Toast.LENGTH_SHORT).show()
            return
        }
        var matchedPackage: String? = null

        // The first installed package in AppConstants.youtubePackages order is used.
        for (pkg in AppConstants.youtubePackages()) {
            if (isPackageInstalled(pkg)) {
                matchedPackage = pkg
                break
            }
        }
        if (matchedPackage != null) {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setPackage(matchedPackage)
                // Starts the trailer app in its own task and clears any activities above it there.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                data = Uri.parse("https://www.youtube.com/watch?v=${trailerUrl}")
            }
            // A package can be installed without an activity for this intent, so the launch can
            // still fail and show the same toast.
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.youtube_app_not_found, Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, R.string.youtube_app_not_found, Toast.LENGTH_SHORT).show()
        }
    }

    private fun isPackageInstalled(packageName: String): Boolean {
        val pm = packageManager
        return try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is turned into false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun toggleFavorite(isFavourite: Boolean) {
        // Both icons are flipped, whichever one is visible, so they stay in sync.
        binding.imgFavoriteMovie.isSelected = !isFavourite
        binding.imgFavoriteSeries.isSelected = !isFavourite
        // With no loaded list, only the icons change and nothing is stored.
        if (channels == null) {
            return
        }
        val model = selectedModel ?: return
        val adapter = channelAdapter ?: return

        if (model is VodModel) {
            model.favourite = !isFavourite
            // The updated model is written back at the adapter's selected position, and that row
            // is refreshed.
            channels!![adapter.selectedPosition] = model
            channelAdapter?.notifyItemChanged(adapter.selectedPosition, 700)
            // Persists the new flag by stream id with an empty completion callback.
            PurpleSDK.db.vod().updateFavourite(model.stream_id ?: "", !isFavourite) { }
        } else if (model is SeriesModel) {
            model.favourite = !isFavourite
            channels!![adapter.selectedPosition] = model
            channelAdapter?.notifyItemChanged(adapter.selectedPosition, 700)
            PurpleSDK.db.series().updateFavourite(model.series_id ?: "", !isFavourite) { }
        }
        // Published after the flag is flipped, so subscribers see the new state.
        appData.favouriteChangeSubject.onNext(model)
    }

    private fun showDetails(position: Int) {
        val model = selectedModel
        if (model is VodModel) {
            // Movie fields come from vodInfo, so the info block is hidden and the shimmer shown
            // until that observer fills them.
            binding.layoutMediaInfo.visibility = View.INVISIBLE
            viewModel.shimmerVisibility.postValue(true)
            // Cleared so the previous movie's trailer and plot are not used before vodInfo arrives.
            trailerUrl = null
            plot = null
            // The fetch is debounced, so only the last item highlighted within the delay is
            // loaded.
            scheduleDetailsLoad(model.stream_id)
            binding.txtTitleSD.text = StringSanitizer.clean(model.name)
            binding.imgFavoriteMovie.isSelected = model.favourite
            binding.imgFavoriteSeries.isSelected = model.favourite
            imageLoader.loadImage(binding.imgMainLogoSD, model.stream_icon ?: "", R.drawable.placeholder)
            // Only a placeholder here; the vodInfo observer loads the real backdrop.
            imageLoader.loadImage(binding.imgBackdrop, R.drawable.placeholder, R.drawable.placeholder)
        } else if (model is SeriesModel) {
            // Series show the list model's own fields at once; only seasons and episodes wait for
            // the delayed fetch.
            trailerUrl = model.youtube_trailer
            binding.txtTitleSD.text = StringSanitizer.clean(model.name)
            binding.imgFavoriteMovie.isSelected = model.favourite
            binding.imgFavoriteSeries.isSelected = model.favourite
            imageLoader.loadImage(binding.imgMainLogoSD, model.cover ?: "", R.drawable.placeholder)
            imageLoader.loadImage(binding.imgBackdrop, model.backdrop ?: "", R.drawable.placeholder)
            binding.txtDescSD.text = StringSanitizer.clean(model.plot)
            binding.ratingBarDetails.isVisible = true
            val rating = StringSanitizer.formatRating(model.rating)
            binding.txtRatingSD.text = rating
            binding.ratingBarDetails.rating = rating.toFloat()
            binding.txtReleaseDate.text = StringSanitizer.clean(model.releaseDate)
            binding.txtGenre.text = StringSanitizer.formatGenre(model.genre)
            binding.txtDuration.text = ""
            // Season and episode grids are emptied so the previous series' entries are not shown
            // while the new info loads.
            seasonAdapter?.clearSelection()
            seasonAdapter?.submitList(ArrayList())
            episodeAdapter?.submitList(ArrayList())
            scheduleDetailsLoad(model.series_id)
        }
        // The adapter selection is updated in a post, after the current layout pass.
        binding.vgvChannelList.post {
            if (channelAdapter != null) {
                if (channelAdapter!!.selectedPosition != position) {
                    // The old row is redrawn only when a row was selected, then the selection
                    // moves and the new row is redrawn.
                    if (channelAdapter!!.selectedPosition != -1) {
                        channelAdapter?.let { it.notifyItemChanged(it.selectedPosition, 200) }
                    }
                    channelAdapter!!.selectedPosition = position
                    channelAdapter?.let { it.notifyItemChanged(it.selectedPosition, 100) }
                }
            }
        }
    }

    /**
     * Chooses the next category and schedules its load. increase sets the direction, fromDefault
     * removes the delay, and fromCategoryDialogIndex jumps straight to a dialog pick.
     */
    private fun handleMovement(increase: Boolean, fromDefault: Boolean = false, fromCategoryDialogIndex: Int? = null) {
        if (isParentalLocked) {
            return
        }
        // Any category change drops the current search.
        binding.edtSearch.text.clear()
        searchQuery = ""
        // With no categories loaded, nothing more happens after the search is cleared.
        val categoryList = categories ?: return
        // When skipNextCategoryLoad is set, categoryIndex, categoryId and the label are kept, and
        // only the reload below runs.
        if (!skipNextCategoryLoad) {
            if (fromCategoryDialogIndex != null) {
                categoryIndex = fromCategoryDialogIndex
            } else if (!fromDashboard) {
                // Wraps around: with 5 categories, forward from 4 sets -1 and then increments to
                // 0, and back from 0 sets 5 and then decrements to 4.
                if (increase && categoryIndex >= categoryList.size - 1) {
                    categoryIndex = -1
                } else if (!increase && categoryIndex == 0) {
                    categoryIndex = categoryList.size
                }
                if (increase) {
                    categoryIndex++
                } else {
                    categoryIndex--
                }
            }
            // Opening from the dashboard always selects the Recently added entry, replacing any
            // index chosen above.
            if (fromDashboard) {
                categoryIndex = categoryList.indexOfFirst { it is CustomModel && it.title == StreamDao.RECENTLY_ADDED }
            }
            // Entries are VodModel, SeriesModel or CustomModel; another type leaves categoryId and
            // the label as they were.
            val model = categoryList[categoryIndex]
            when (model) {
                is VodModel -> {
                    // A locked category cancels any category load that is still pending before the
                    // dialog decides.
                    isParentalLocked = model.parental_control
                    if (isParentalLocked) {
                        delayHandler.removeCallbacks(categoryRunnable)
                    }
                    binding.txtCategoryType.text = StringSanitizer.cleanCategory(model.category_name)
                    categoryId = model.category_id ?: ""
                }

                is SeriesModel -> {
                    isParentalLocked = model.parental_control
                    if (isParentalLocked) {
                        delayHandler.removeCallbacks(categoryRunnable)
                    }
                    binding.txtCategoryType.text = StringSanitizer.cleanCategory(model.category_name)
                    categoryId = model.category_id ?: ""
                }

                is CustomModel -> {
                    // For custom entries, categoryId is the fixed English title.
                    // updateEmptyState and the click handler compare against these exact strings.
                    categoryId = model.title ?: ""
                    binding.txtCategoryType.text = when (model.title) {
                        StreamDao.ALL -> resources.getString(R.string.all)
                        StreamDao.FAVORITES -> resources.getString(R.string.favorites)
                        StreamDao.RECENTLY_ADDED -> resources.getString(R.string.recently_added)
                        else -> "Uncategorized"
                    }
                }
            }
        }
        // The dialog appears only when the category is locked, this is not a skipped reload, and
        // parental control is on in app data.
        if (isParentalLocked && !skipNextCategoryLoad && appData.isParentalControlEnabled) {
            resetState()
            ParentalControlDialog.Builder()
                .setOnCancel {
                    // Cancel shows the locked message with an empty list; onClick and
                    // observeParentalBehaviour detect this state by that text.
                    updateEmptyState(true, true)
                    setupChannelList(ArrayList())
                }
                .setOnUnlock {
                    delayHandler.removeCallbacks(categoryRunnable)
                    // Unlock loads at once, with no debounce.
                    delayHandler.postDelayed(categoryRunnable, 0L)
                }
                .show(this)
        } else {
            delayHandler.removeCallbacks(categoryRunnable)
            // Moves from buttons or keys wait 500 ms, so rapid presses load only the last
            // category. Default picks and skipped reloads load at once.
            delayHandler.postDelayed(categoryRunnable, if (!fromDefault && !skipNextCategoryLoad) 500L else 0L)
            // The skip flag lasts for one call only.
            skipNextCategoryLoad = false
        }
        isParentalLocked = false
    }

    /**
     * The isParentalLocked parameter hides the field of the same name. When isVisible is false,
     * the message text is left unchanged.
     */
    private fun updateEmptyState(isVisible: Boolean, isParentalLocked: Boolean = false) {
        binding.txtNoDataforChannelVgv.isVisible = isVisible
        if (isParentalLocked) {
            binding.txtNoDataforChannelVgv.text = resources.getString(R.string.parental_locked_message)
        } else if (isVisible) {
            when (streamType) {
                PSStreamType.VOD -> {
                    // Favourites get their own empty-list message; categoryId holds the StreamDao
                    // title for custom entries.
                    if (categoryId == StreamDao.FAVORITES) {
                        binding.txtNoDataforChannelVgv.text = resources.getString(R.string.no_favorite_movies)
                    } else {
                        binding.txtNoDataforChannelVgv.text = resources.getString(R.string.no_movies_found)
                    }
                }

                PSStreamType.SERIES -> {
                    if (categoryId == StreamDao.FAVORITES) {
                        binding.txtNoDataforChannelVgv.text = resources.getString(R.string.no_favorite_series)
                    } else {
                        binding.txtNoDataforChannelVgv.text = resources.getString(R.string.no_series_found)
                    }
                }

                else -> {
                    binding.txtNoDataforChannelVgv.text = resources.getString(R.string.no_data_found)
                }
            }
        }
    }

    /**
     * Mobile-only adjustments, applied in onCreate by editing the existing layout params in place.
     */
    private fun applyResponsiveDimensions() {
        val contentParams = binding.layoutContent.layoutParams as ViewGroup.MarginLayoutParams
        contentParams.marginStart = ViewExtensions.scaleWidth(30)
        contentParams.marginEnd = ViewExtensions.scaleWidth(25)
        contentParams.bottomMargin = ViewExtensions.scaleHeight(25)
        ViewExtensions.setScaledHeight(binding.bgHeader, 100)
        ViewExtensions.setScaledHeight(binding.edtSearch, 85)
        ViewExtensions.setScaledTextSize(binding.edtSearch, 12)
        ViewExtensions.setScaledPadding(binding.layoutTop, 30)

        val episodesParams = binding.hgvEpisodes.layoutParams as ViewGroup.MarginLayoutParams
        episodesParams.bottomMargin = ViewExtensions.scaleHeight(10)
        episodesParams.height = ViewExtensions.scaleHeight(290)

        val seasonsParams = binding.hgvSeasons.layoutParams as ViewGroup.MarginLayoutParams
        seasonsParams.height = ViewExtensions.scaleHeight(90)
        seasonsParams.bottomMargin = ViewExtensions.scaleHeight(10)
        seasonsParams.topMargin = ViewExtensions.scaleHeight(10)
        seasonsParams.marginEnd = ViewExtensions.scaleWidth(10)
        seasonsParams.marginStart = ViewExtensions.scaleWidth(10)

        val titleParams = binding.txtTitleSD.layoutParams as ViewGroup.MarginLayoutParams
        titleParams.marginStart = ViewExtensions.scaleWidth(20)
        titleParams.topMargin = ViewExtensions.scaleHeight(15)
        ViewExtensions.setScaledTextSize(binding.btnWatchTrailerSD, 12)

        val watchNow = binding.btnWatchNowSD
        val watchNowParams = watchNow.layoutParams as ViewGroup.MarginLayoutParams
        watchNowParams.height = ViewExtensions.scaleHeight(150)
        // Width uses the height scale too, so the button stays square.
        watchNowParams.width = ViewExtensions.scaleHeight(150)
        val watchNowPadding = ViewExtensions.scaleHeight(40)
        watchNow.setPadding(watchNowPadding, watchNowPadding, watchNowPadding, watchNowPadding)

        val watchTrailer = binding.btnWatchTrailerSD
        val watchTrailerParams = watchTrailer.layoutParams as ViewGroup.MarginLayoutParams
        watchTrailerParams.height = ViewExtensions.scaleHeight(110)
        watchTrailerParams.width = ViewExtensions.scaleWidth(250)
        watchTrailer.textSize = 12.0f
        watchTrailerParams.marginStart = ViewExtensions.scaleWidth(20)

        val favorite = binding.imgFavoriteMovie
        val favoriteParams = favorite.layoutParams as ViewGroup.MarginLayoutParams
        favoriteParams.height = ViewExtensions.scaleHeight(110)
        // Square icon, scaled by height in both directions like Watch now.
        favoriteParams.width = ViewExtensions.scaleHeight(110)
        favoriteParams.marginStart = ViewExtensions.scaleWidth(20)
        val favoritePadding = ViewExtensions.scaleHeight(30)
        favorite.setPadding(favoritePadding, favoritePadding, favoritePadding, favoritePadding)

        ViewExtensions.setScaledTextSize(binding.txtCategoryType, 17)
    }

    /**
     * Debounces detail fetches by 700 ms. A null id does nothing, so any fetch already pending
     * stays in place.
     */
    private fun scheduleDetailsLoad(id: String?) {
        if (id != null) {
            handler.removeCallbacks(detailsRunnable)
            handler.postDelayed(detailsRunnable, 700L)
        }
    }

    private fun observeParentalBehaviour() {
        // The first value emitted is skipped; only later changes to parental behaviour are
        // handled.
        disposable = appData.parentalBehaviourSubject.skip(1L).subscribe { isEnabled ->
            AppLogger.d(
                TAG,
                "setDisposable >> parentalBehaviourSubject ........... it=$isEnabled   streamType=$streamType",
            )
            // If the locked message is showing, the categories are reloaded with isRefresh set, so
            // the screen keeps its category and the user picks again.
            if (binding.txtNoDataforChannelVgv.isVisible && binding.txtNoDataforChannelVgv.text == resources.getString(
                    R.string.parental_locked_message,
                )
            ) {
                viewModel.reloadCategories(streamType)
                return@subscribe
            }
            if (isEnabled) {
                // Turning parental control on reloads the categories while keeping the current
                // one: the categories observer reaches handleMovement, which then skips choosing a
                // category.
                skipNextCategoryLoad = true
                viewModel.loadCategories(streamType)
            }
        }
    }

    private fun observeViewModel() {
        // Shimmer
        viewModel.shimmerVisible.observe(this) { isVisible ->
            binding.layoutShimmer.root.isVisible = isVisible
            // Shimmer animation runs only while the placeholder is visible.
            binding.layoutShimmer.shimmerView.isVisible = isVisible
            if (isVisible) {
                binding.layoutShimmer.shimmerView.startShimmer()
            } else {
                binding.layoutShimmer.shimmerView.stopShimmer()
            }
        }

        // Categories
        viewModel.categories.observe(this) { list ->
            hideLoading()
            // An empty or null result leaves categories unset, so no category is chosen and no
            // items load.
            if (!list.isNullOrEmpty()) {
                categories = ArrayList(list)
                when (streamType) {
                    // The total and favourite counts are needed before the custom entries can be
                    // added, so the category move happens in this callback.
                    PSStreamType.VOD -> PurpleSDK.db.vod().searchAndSortCount { totalCount, favouriteCount ->
                        addCustomCategories(totalCount, favouriteCount)
                    }

                    PSStreamType.SERIES -> PurpleSDK.db.series().searchAndSortCount { totalCount, favouriteCount ->
                        addCustomCategories(totalCount, favouriteCount)
                    }

                    else -> {}
                }
            }
        }

        // Categories reloaded after a parental control change
        viewModel.reloadedCategories.observe(this) { list ->
            if (!list.isNullOrEmpty()) {
                // Same as the first load, but isRefresh stops addCustomCategories from moving to
                // another category.
                categories = ArrayList(list)
                when (streamType) {
                    PSStreamType.VOD -> PurpleSDK.db.vod().searchAndSortCount { totalCount, favouriteCount ->
                        addCustomCategories(totalCount, favouriteCount, isRefresh = true)
                    }

                    PSStreamType.SERIES -> PurpleSDK.db.series().searchAndSortCount { totalCount, favouriteCount ->
                        addCustomCategories(totalCount, favouriteCount, isRefresh = true)
                    }

                    else -> {}
                }
            }
        }

        // Channel count of the current category
        viewModel.channelCount.observe(this) { count ->
            if (count != null && count > 0L) {
                updateEmptyState(false)
                // For example, if PAGE_SIZE were 100, a count of 250 gives ceil(2.5) = 3 pages.
                // Then page 1, set by resetState, is requested.
                totalPages = ceil(count / StreamDao.PAGE_SIZE.toDouble()).toInt()
                viewModel.loadChannels("", streamType, page, categoryId)
            } else {
                // A null or zero count shows the empty message and installs an empty adapter.
                hideLoading()
                updateEmptyState(true)
                totalPages = 0
                setupChannelList(ArrayList())
            }
        }

        // Channel pages
        viewModel.channels.observe(this) { list ->
            if (!list.isNullOrEmpty()) {
                // Empty pages are ignored here.
                onChannelsLoaded(list)
            }
        }

        // Movie details
        viewModel.vodInfo.observe(this) { model ->
            binding.progressLoadSeriesEpisode.isVisible = false
            model?.let {
                viewModel.shimmerVisibility.postValue(false)
                // Trailer and plot are kept for the trailer button and for the player model.
                trailerUrl = it.youtube_trailer
                binding.txtDescSD.text = StringSanitizer.clean(it.plot)
                plot = it.plot
                binding.ratingBarDetails.isVisible = true
                binding.txtReleaseDate.text = StringSanitizer.clean(it.release_date)
                binding.txtGenre.text = StringSanitizer.formatGenre(it.genre)
                binding.txtDuration.text = StringSanitizer.formatDuration(it.duration)
                binding.layoutMediaInfo.visibility = View.VISIBLE
                val rating = StringSanitizer.formatRating(it.rating)
                binding.txtRatingSD.text = rating
                binding.ratingBarDetails.rating = rating.toFloat()
                imageLoader.loadImage(binding.imgBackdrop, it.backdrop_path ?: "", R.drawable.placeholder)
            } ?: run {
                // A null result hides the info block; only for series does it also show the
                // no-episodes message.
                if (streamType == PSStreamType.SERIES) {
                    binding.txtNoDataforSeriesEpisodes.isVisible = true
                }
                viewModel.shimmerVisibility.postValue(false)
                binding.layoutMediaInfo.visibility = View.INVISIBLE
            }
        }

        // Series details
        viewModel.seriesInfo.observe(this) { model ->
            binding.progressLoadSeriesEpisode.isVisible = false
            mediaInfo = model
            mediaInfo?.let { info ->
                if (info.seriesInfoModel != null && info.seriesInfoModel!!.seasonList != null) {
                    // The duration field shows the season count for series.
                    binding.txtDuration.text = String.format(
                        "%d %s",
                        info.seriesInfoModel!!.seasonList!!.size,
                        resources.getString(R.string.seasons),
                    )
                    // Trailer entry shown in front of the seasons
                    val trailerSeason = Seasons("", 0, "", resources.getString(R.string.watch_trailer), "", "", "", "")
                    // The trailer pseudo-season goes in front of a copy of the season list, so a
                    // re-delivered model does not get a second one. 3 real seasons read "3 Seasons"
                    // while the grid shows 4 entries. The season click handler recognises this
                    // entry by its name.
                    val seasonList = ArrayList(info.seriesInfoModel!!.seasonList!!)
                    seasonList.add(0, trailerSeason)
                    seasonAdapter?.submitList(seasonList)
                    // Half a second after the list is submitted, position 1, the first real season
                    // after the trailer entry, is refreshed.
                    binding.hgvSeasons.postDelayed({
                        if (seasonAdapter != null) {
                            if (seasonList.size > 1) {
                                seasonAdapter!!.notifyItemChanged(1, 100)
                            }
                        }
                    }, 500L)
                }
                // The info block is shown even when the series has no season list.
                binding.layoutMediaInfo.visibility = View.VISIBLE
            } ?: run {
                if (streamType == PSStreamType.SERIES) {
                    binding.txtNoDataforSeriesEpisodes.isVisible = true
                }
                viewModel.shimmerVisibility.postValue(false)
                binding.layoutMediaInfo.visibility = View.INVISIBLE
            }
        }

        // Search result count
        viewModel.searchCount.observe(this) { count ->
            AppLogger.log("check queries >> getTotalSearchChannel Count=$count")
            if (count != null) {
                // A null count is ignored; zero or less shows the empty state.
                if (count <= 0L) {
                    hideLoading()
                    updateEmptyState(true)
                    totalPages = 0
                    setupChannelList(ArrayList())
                } else {
                    updateEmptyState(false)
                    totalPages = ceil(count / StreamDao.PAGE_SIZE.toDouble()).toInt()
                    // Requests the current page with the active query.
                    viewModel.loadChannels(searchQuery, streamType, page, categoryId)
                }
            }
        }

        // Search results
        viewModel.searchResults.observe(this) { list ->
            AppLogger.log("check queries >> getSearchChannelData size=${list.size}")
            if (list.isNotEmpty()) {
                onChannelsLoaded(list)
            }
        }

        // Categories for the category dialog
        viewModel.dialogCategories.observe(this) { list ->
            hideLoading()
            if (!list.isNullOrEmpty()) {
                categories = ArrayList(list)
                when (streamType) {
                    // showDialog makes addCustomCategories open the picker instead of moving
                    // category.
                    PSStreamType.VOD -> PurpleSDK.db.vod().searchAndSortCount { totalCount, favouriteCount ->
                        addCustomCategories(totalCount, favouriteCount, showDialog = true)
                    }

                    PSStreamType.SERIES -> PurpleSDK.db.series().searchAndSortCount { totalCount, favouriteCount ->
                        addCustomCategories(totalCount, favouriteCount, showDialog = true)
                    }

                    else -> {}
                }
            } else {
                // No categories means a toast, and the dialog does not open.
                Toast.makeText(this, resources.getString(R.string.no_categories_found), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupScrollListener() {
        // Loads the next page when the selection comes close to the end of what is loaded.
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = binding.vgvChannelList.layoutManager ?: return
                visibleCount = recyclerView.childCount
                itemCount = layoutManager.itemCount
                // For example, selection 300 with 20 rows visible gives 290; the result is never
                // below 0.
                scrollOffset = (selectedChannelPos - visibleCount / 2).coerceAtLeast(0)
                // A request counts as done once the item count has grown past the count before it.
                if (isLoading && itemCount > previousItemCount) {
                    isLoading = false
                    previousItemCount = itemCount
                }
                // Load the next page when the focus gets close to the end of the list
                if (!isLoadingMore && !isLoading && itemCount - visibleCount <= scrollOffset + 250 && page <= totalPages) {
                    binding.progressLoad.isVisible = true
                    if (searchQuery.isEmpty()) {
                        // Without a query, the next page is requested directly.
                        viewModel.loadChannels("", streamType, page, categoryId)
                    } else {
                        viewModel.searchChannels(searchQuery, streamType, categoryId)
                    }
                    // Both flags stay set until onChannelsLoaded clears them, which stops
                    // duplicate requests.
                    isLoading = true
                    isLoadingMore = true
                }
            }
        }
        binding.vgvChannelList.addOnScrollListener(scrollListener)
    }

    private fun setupSeasons() {
        // The episode adapter must exist first, because the season click fills it.
        setupEpisodes()
        seasonAdapter = SeasonAdapter(appData.isMobileLayout, this) { seasons ->
            if (seasons.name == resources.getString(R.string.watch_trailer)) {
                watchNow()
            } else {
                mediaInfo?.let { model ->
                    model.seriesInfoModel?.let { seriesInfoModel ->
                        val list = ArrayList<Episodes>()
                        // Keeps the episodes whose season matches this season number exactly, case
                        // included. map is used only for its side effect.
                        seriesInfoModel.episodesList?.map { episodes ->
                            if (seasons.season_number.equals(episodes.season, ignoreCase = false)) {
                                list.add(episodes)
                            }
                        }
                        episodeAdapter?.submitList(list)
                    }
                }
            }
        }
        binding.hgvSeasons.adapter = seasonAdapter
        binding.hgvSeasons.setupHorizontalGrid()
        binding.hgvSeasons.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(
                parent: RecyclerView,
                child: RecyclerView.ViewHolder?,
                position: Int,
                subposition: Int,
            ) {
                super.onChildViewHolderSelected(parent, child, position, subposition)
                // Kept for the DPAD-left check in onKeyDown.
                focusedSeasonIndex = position
            }
        })
    }

    private fun setupEpisodes() {
        episodeAdapter = EpisodeAdapter(appData.isMobileLayout) { episode ->
            val index = mediaInfo?.seriesInfoModel?.episodesList?.indexOf(episode)
            val playerModel = PlayerModel(
                episode.title,
                PurpleSDK.getSeriesEpisodeUrl(episode.id, episode.container_extension),
                (selectedModel as SeriesModel).userAgent,
                AppPreferences.getString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_SERIES, AppConstants.defaultPlayer()),
                resources.getString(R.string.series),
                (selectedModel as SeriesModel).plot,
            )
            // The full episode list is put in app data for the player.
            appData.setEpisodeList(ArrayList(mediaInfo?.seriesInfoModel?.episodesList!!))
            ActivityNavigator.openPlayer(
                this,
                "seriesseasons",
                selectedModel,
                playerModel,
                episode.id ?: "",
                index ?: 0,
            )
        }
        binding.hgvEpisodes.adapter = episodeAdapter
        binding.hgvEpisodes.setupHorizontalGrid()
        binding.hgvEpisodes.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(
                parent: RecyclerView,
                child: RecyclerView.ViewHolder?,
                position: Int,
                subposition: Int,
            ) {
                super.onChildViewHolderSelected(parent, child, position, subposition)
                focusedEpisodeIndex = position
            }
        })
    }

    private fun setupChannelList(list: ArrayList<BaseModel>) {
        // A new adapter is created for each fresh list; appending later pages goes through
        // onChannelsLoaded instead.
        channelAdapter = ChannelListAdapter(
            this,
            list,
            appData.isMobileLayout,
            { position: Int, _: String?, _: BaseModel ->
                selectedChannelPos = position
            },
            onClick@{ position: Int, _: String?, baseModel: BaseModel ->
                if (selectedModel == baseModel) {
                    // Clicking the item already shown does nothing.
                    return@onClick
                }
                // Custom categories mix items from any category, so the lock is checked on each
                // item; a normal category was already checked in handleMovement.
                when (categoryId) {
                    StreamDao.ALL, StreamDao.FAVORITES, StreamDao.RECENTLY_ADDED -> {
                        if (baseModel is VodModel && baseModel.parental_control) {
                            isParentalLocked = true
                        } else if (baseModel is SeriesModel && baseModel.parental_control) {
                            isParentalLocked = true
                        }
                    }
                }
                // Search results can come from locked categories too, so the same item check
                // applies.
                if (binding.edtSearch.text?.trim().toString().isNotEmpty()) {
                    if (baseModel is VodModel || baseModel is SeriesModel) {
                        if (baseModel is VodModel && baseModel.parental_control) {
                            isParentalLocked = true
                        } else if (baseModel is SeriesModel && baseModel.parental_control) {
                            isParentalLocked = true
                        }
                    }
                }
                // The dialog appears only when parental control is on; without it, a locked item
                // opens at once.
                if (isParentalLocked && appData.isParentalControlEnabled) {
                    ParentalControlDialog.Builder()
                        .setOnUnlock {
                            selectedModel = baseModel
                            showDetails(position)
                        }
                        .show(this)
                } else {
                    selectedModel = baseModel
                    showDetails(position)
                }
                // Cleared right away; the dialog's unlock callback sets the selection itself.
                isParentalLocked = false
            },
        )
        binding.vgvChannelList.adapter = channelAdapter
        binding.vgvChannelList.setupVerticalGrid()
        binding.vgvChannelList.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(
                parent: RecyclerView,
                child: RecyclerView.ViewHolder?,
                position: Int,
                subposition: Int,
            ) {
                super.onChildViewHolderSelected(parent, child, position, subposition)
                focusedIndex = position
            }
        })
        // The first selection is applied 500 ms later; an empty list gets no selection.
        if (list.isNotEmpty()) {
            binding.vgvChannelList.postDelayed({
                if (fromDashboard) {
                    // Select the item that was opened from the dashboard
                    // An item not in the list (-1) falls back to the first row.
                    val position = when (streamType) {
                        // Finds the dashboard item by uid; not found (-1) or a null channels list
                        // falls back to row 0.
                        PSStreamType.VOD -> channels?.indexOfFirst {
                            (it as? VodModel)?.uid == (dashboardModel as? VodModel)?.uid
                        }

                        PSStreamType.SERIES -> channels?.indexOfFirst {
                            (it as? SeriesModel)?.uid == (dashboardModel as? SeriesModel)?.uid
                        }

                        else -> 0
                    }?.takeIf { it >= 0 } ?: 0
                    binding.vgvChannelList.selectedPosition = position
                    // Moves focus to the list so the preselected row is focused.
                    binding.vgvChannelList.requestFocus()
                    if (channelAdapter!!.selectedPosition != -1) {
                        channelAdapter?.let { it.notifyItemChanged(it.selectedPosition, 200) }
                    }
                    // The adapter selection is set in a later post, after the grid selection, and
                    // fromDashboard is cleared so later lists use the default branch.
                    binding.vgvChannelList.post {
                        channelAdapter!!.selectedPosition = position
                        channelAdapter?.notifyItemChanged(position, 800)
                        fromDashboard = false
                    }
                } else {
                    channelAdapter!!.selectedPosition = 0
                    // The first list and later lists refresh row 0 with different payloads.
                    channelAdapter?.notifyItemChanged(0, if (isFirstLoad) 500 else 600)
                }
                if (isFirstLoad) {
                    isFirstLoad = false
                }
            }, 500L)
        }
    }

    private fun onChannelsLoaded(list: List<BaseModel>) {
        binding.progressLoad.isVisible = false
        if (list.isNotEmpty()) {
            // page counts pages received, so the next request asks for the following page.
            page++
            if (isLoadingMore) {
                isLoadingMore = false
                isLoading = false
                channels?.addAll(list)
                // For example, 100 rows plus a 100-item page notifies an insert at position 100 of
                // 100 rows.
                val startPosition = channelAdapter?.channelList?.size ?: 0
                channelAdapter?.channelList?.addAll(list)
                val newSize = channelAdapter?.channelList?.size ?: 0
                channelAdapter?.notifyItemRangeInserted(startPosition, newSize - startPosition)
            } else {
                loadedCount = list.size
                // A first page replaces the list and builds a new adapter from a copy.
                channels = ArrayList(list)
                setupChannelList(ArrayList(list))
            }
        }
        // Runs for empty lists too, so the loading overlay never stays on.
        hideLoading()
    }

    private fun resetState() {
        // Only the activity's list is dropped; the adapter keeps its own copy on screen until new
        // data arrives.
        channels?.clear()
        channels = null
        totalPages = 0
        loadedCount = 0
        page = 1
        isLoadingMore = false
        previousItemCount = 0
        isLoading = true
        scrollOffset = 0
        visibleCount = 0
        itemCount = 0
    }

    fun setSelectedModel(model: BaseModel?) {
        // Only stores the model; nothing is loaded until showDetails runs.
        selectedModel = model
    }

    fun showSelectedModel(position: Int) = showDetails(position)

    fun addCustomCategoriesWithDefaults(total: Long, fav: Long, showDialog: Boolean = false, isRefresh: Boolean = false) =
        addCustomCategories(total, fav, showDialog, isRefresh)

    private fun addCustomCategories(
        totalCount: Long,
        favouriteCount: Long,
        showDialog: Boolean = false,
        isRefresh: Boolean = false,
    ) {
        // Adding at 0 three times leaves the order All, Favourites, Recently added. The Recently
        // added count is capped at StreamDao.RECENT.
        categories?.add(0, CustomModel(StreamDao.RECENTLY_ADDED, if (totalCount > StreamDao.RECENT) StreamDao.RECENT.toString() else totalCount.toString()))
        categories?.add(0, CustomModel(StreamDao.FAVORITES, favouriteCount.toString()))
        categories?.add(0, CustomModel(StreamDao.ALL, totalCount.toString()))
        // Each observer replaces categories with a fresh copy before calling this, so the custom
        // entries are never added twice.
        if (showDialog) {
            CategoryDialog.Builder()
                .setItems(categories ?: ArrayList())
                .setSelectedCategory(categoryId)
                .setOnCategorySelected {
                    showLoading()
                    // The picked entry's index in the updated list becomes the new categoryIndex
                    // through handleMovement.
                    val index = categories?.indexOf(it)
                    handleMovement(false, fromCategoryDialogIndex = index)
                }
                .show(this)
        } else if (!isRefresh) {
            // Default path: a forward move with no delay. From the initial -1 this selects All, or
            // keeps the current category when skipNextCategoryLoad is set.
            handleMovement(true, true)
        }
    }
}
