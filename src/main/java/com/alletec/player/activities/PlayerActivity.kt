/*
 * Plays one stream in a single activity through one of three back ends: an ExoPlayer behind a
 * Media3 PlayerView, a VLCPlayer view or a PurpleVideoView, picked by the playerType string read
 * from the launching intent. onCreate runs initPlayerScreen, which reads the extras, builds only
 * the matching player view, and looks up a stored HistoryModel by stream id; applyHistoryResume
 * then starts the chosen player, optionally seeking to the saved position. Position and duration
 * callbacks from every back end pass through updateCurrentPosition and updateTotalDuration, which
 * fill the currentPosition and totalLength strings that collectAndStoreInfo writes to the history
 * table. Switching player, moving to another episode and chaining catch-up shows all save first,
 * then start a fresh PlayerActivity and finish this one; finish releases every player. VAST ads
 * are scheduled once playback starts, and their callbacks hide, mute or restore the main player
 * through pauseLivePlayerForAds.
 */
package com.alletec.player.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.SeekBar
import android.widget.Toast

import androidx.fragment.app.FragmentManager
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultAllocator
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import com.fof.android.vlcplayer.VLCPlayer
import com.fof.android.vlcplayer.common.CustomDialogs
import com.fof.android.vlcplayer.models.MediaTrackModel
import com.fof.android.vlcplayer.utils.UtilMethods
import com.gms.ads.vsdk.AdsPlayerVast
import com.gms.ads.vsdk.BluePlayer
import com.dorvobex.player.media.PurpleVideoView
import com.dorvobex.player.playercontrol.AdjustInfo
import com.dorvobex.player.playercontrol.ITouchSystemExecute
import com.dorvobex.player.playercontrol.IVideoTouchCallback
import com.dorvobex.player.playercontrol.MediaLightUtils
import com.dorvobex.player.playercontrol.TouchController
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.CatchupShowModel
import com.dorvobex.purplesdk.sdkmodels.Episodes
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSEventName
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.dorvobex.purplesdk.sdknums.PSStatus
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdknums.PSType
import com.alletec.player.dialogs.TrackSelectionDialog
import com.alletec.player.models.PlayerModel
import com.alletec.player.utils.Languages
import com.example.alletec.R

import io.nn.neun.ActivityPlayerBinding
import io.nn.neun.AppDialog
import io.nn.neun.AppLogger
import io.nn.neun.PrefKeys as AppPrefKey
import io.nn.neun.AppPreferences as AppPrefs
import io.nn.neun.BaseActivity
import io.nn.neun.BuildConfig
import io.nn.neun.DecoderType
import io.nn.neun.PlayerUtils
import io.nn.neun.StringSanitizer as StringUtils
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.MediaItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.Observable
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.Util
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList
import java.util.Formatter
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkTimedText

/**
 * Also serves as the ad SDK's event listener and as the click and focus listener for every
 * on-screen control, so each control's behaviour is chosen by view id inside onClick.
 */
class PlayerActivity : BaseActivity(), PlayerView.ControllerVisibilityListener, View.OnClickListener, View.OnFocusChangeListener,
    AdsPlayerVast.OnPlayerEventChangeListener {

    private var baseModel: BaseModel? = null
    /**
     * Created at the end of initExoPlayer; until then the posts of seekbarRunnable through ?.
     * calls do nothing.
     */
    private var exoHandler: Handler? = null
    private var videoCategory: String? = null
    private var progressDisposable: Disposable? = null
    private var trackFragmentManager: FragmentManager? = null
    /**
     * Only "seriesseasons" and "catchup" change behaviour: episode navigation, catch-up chaining,
     * history skipping and which extras are read. Some checks ignore case and some do not.
     */
    private var whatFrom: String? = null
    private var navigationVisible = false
    /**
     * True once a history row was found for the stream; collectAndStoreInfo then updates that row
     * by historyUid instead of inserting a new one.
     */
    private var historyLoaded = false
    /**
     * Set by the first resume seek in any back end, so later READY, prepared or playing callbacks
     * do not jump back to the saved position again.
     */
    private var seekRestored = false
    private lateinit var binding: ActivityPlayerBinding
    /**
     * Read from the "Switch_Player" extra; when true, Switched_Player overrides the model's player
     * name and a found history entry is resumed without asking.
     */
    private var switchingPlayer = false
    private var playerDisposable: Disposable? = null
    private var historyModel: HistoryModel? = null
    private var vlcPlayer: VLCPlayer? = null
    private var purpleVideoView: PurpleVideoView? = null
    /**
     * Index into episodeList for series playback; playAdjacentEpisode and the end-of-stream
     * handling move it before checking the bounds.
     */
    private var currentIndex = 0
    private var exitDialog: AppDialog? = null
    private var exoPlayer: ExoPlayer? = null
    private var touchController: TouchController? = null
    private var exoPlayerView: PlayerView? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var trackParameters: DefaultTrackSelector.Parameters? = null
    private var liveChannel: LiveChannelModel? = null
    /**
     * Guards against opening a second ExoPlayer track dialog; cleared by the dialog's dismiss
     * callback.
     */
    private var trackDialogOpen = false
    private var pausedForAd = false
    private var vastAds: AdsPlayerVast? = null
    private var sourceModel: BaseModel? = null
    private var bluePlayer: BluePlayer? = null
    private var playerModel: PlayerModel? = null
    /**
     * Makes scheduleAdsAfterDelay act only once per activity, whichever back end reports start
     * first.
     */
    private var playOnScheduled = false
    private var connectionInfo: ConnectionInfoModel? = null
    private var adsTimerDisposable: Disposable? = null
    private var streamUrl: String? = null
    private var mediaSource: MediaSource? = null
    private var currentEpisode: Episodes? = null
    private var mediaTitle = ""
    /**
     * Compared case-insensitively against the three Languages player names by the isXxxSource
     * helpers; if it matches none, no player view is built and applyHistoryResume takes its
     * ExoPlayer branch.
     */
    private var playerType: String = Languages.defaultPlayer()
    /**
     * Stays -1 until a positive duration arrives; scheduleAdsCheck polls every 5 seconds while it
     * is -1.
     */
    private var adsTotalDuration: Long = -1L
    /**
     * Step sizes in milliseconds for the ExoPlayer forward (30 s) and back (10 s) buttons and
     * media keys.
     */
    private val seekForwardMs = 30000
    private val seekBackMs = 10000
    private var streamType: PSStreamType = PSStreamType.VOD
    private var adsType: PSType = PSType.VIBEN
    /**
     * Stored in history rows and sent with the player analytics event; derived from playerType
     * with an exact, case-sensitive match.
     */
    private var playerKind: PSPlayerType = PSPlayerType.VLC
    private var episodeList: ArrayList<Episodes> = ArrayList()
    var playName = ""
    var streamIds = ""
    var seriesId = ""
    var whatFromValue = ""
    var totalLength = ""
    /**
     * Last positive playback position in milliseconds, kept as a string; empty until the first
     * position arrives, and collectAndStoreInfo skips the database write while it is empty.
     */
    var currentPosition = ""
    var movieFlag = ""
    var seriesFlag = ""
    var playingUrl = ""
    var liveFlag = ""
    /**
     * Used as both first and last watch time of a new history row and as the update time of an
     * existing one; reset in setupPlayerViews.
     */
    var watchTimestamp = System.currentTimeMillis().toString()
    var connectionUid = -1L
    /**
     * uid of the loaded history row; -1 means none was loaded.
     */
    private var historyUid = -1L
    var playerRequestCode = 1001
    /**
     * Formatted time last counted by updateCurrentPosition, so the play-duration counter rises
     * once per distinct time string.
     */
    private var lastProgressText = ""
    private var catchUpList: ArrayList<CatchupShowModel> = ArrayList()
    /**
     * Position of the current show in catchUpList; passed through every relaunch so the chain
     * continues from the next entry.
     */
    private var catchUpPosition = -1
    /**
     * Names the mode the aspect button applies next; 2 pairs with the Fill mode set in
     * initPlayerScreen, so the first press gives Fit.
     */
    private var aspectMode = 2
    /**
     * Shared by onPlayerError and the STATE_ENDED handling. Retries run while it is at most
     * maxRetries: attempts at counts 1 to 5, so five retries, then the error text shows. A
     * user-requested play resets it to 1.
     */
    private var retryCount = 1
    private val maxRetries = 5
    /**
     * Countdown value and ring percentage for the ad overlay; setupAdsOverlay resets both to 5 and
     * 100 before each countdown.
     */
    var adsCountdown = 5
    var adsProgress = 100
    var aspectHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Clears the aspect-ratio label; showAspectLabel re-posts it so the label goes 3 seconds after
     * the last press.
     */
    var aspectHideRunnable: Runnable = Runnable { clearAspectLabelTask() }

    /**
     * Applies gesture results to the system: brightness goes to this activity's window through
     * MediaLightUtils, volume goes to the music stream.
     */
    var touchImpl: ITouchSystemExecute = object : ITouchSystemExecute {
        override fun changeBrightnessImpl(value: Float) {
            MediaLightUtils.setAppBrightness(value, this@PlayerActivity)
        }

        override fun changeSystemVolumeImpl(value: Float) {
            // The gesture value is truncated to a whole volume step.
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value.toInt(), AudioManager.FLAG_VIBRATE)
        }

        override fun getBrightnessInfo(): AdjustInfo {
            return AdjustInfo(0.0f, 1.0f, MediaLightUtils.getActivityBrightness(this@PlayerActivity))
        }

        override fun getVolumeInfo(): AdjustInfo {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // getStreamMinVolume exists only from Android 9 (API 28); older versions use 0 as the
            // lower bound.
            val minVolume = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC).toFloat() else 0.0f
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
            val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
            return AdjustInfo(minVolume, maxVolume, volume)
        }
    }

    /**
     * Passes brightness and volume gestures straight to touchImpl; of the tap and seek gestures
     * only single tap does anything.
     */
    var touchCallback: IVideoTouchCallback = object : IVideoTouchCallback {
        override fun changeBrightnessImpl(value: Float) {
            touchImpl.changeBrightnessImpl(value)
        }

        override fun changeSystemVolumeImpl(value: Float) {
            touchImpl.changeSystemVolumeImpl(value)
        }

        override fun getBrightnessInfo(): AdjustInfo {
            return touchImpl.brightnessInfo
        }

        override fun getVolumeInfo(): AdjustInfo {
            return touchImpl.volumeInfo
        }

        // Toggles the overlay controls, but only when the PurpleVideoView back end is active and
        // built.
        override fun onSingleTap() {
            if (purpleVideoView != null && isPurpleSource()) {
                showNavigation()
            }
        }

        override fun onAfterDropSeek() {}

        override fun onBeforeDropSeek() {}

        override fun onDoubleTap() {}

        override fun onDroppingSeek(position: Long) {}
    }

    var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Posted by scheduleControlsHide; any pending copy is removed first, so only the latest hide
     * time counts.
     */
    private var controlsHideRunnable = Runnable { hideNavigation() }
    private val seekbarRunnable = Runnable { updateSeekbarTask() }

    /**
     * Refreshes the ExoPlayer current-time label and the stored position once; it does not re-post
     * itself and runs 200 ms after a seek from the seekbar or a history resume.
     */
    private fun updateSeekbarTask() {
        if (isExoSource() && exoPlayer != null) {
            val formattedTime = getFormattedTime(exoPlayer!!.currentPosition)
            AppLogger.d(
                TAG,
                "check seekbar >> run: from runnable getCurrentPosition:$formattedTime    duration-------------${getFormattedTime(exoPlayer!!.duration)}"
            )
            binding.txtCurrentTime.text = getFormattedTime(exoPlayer!!.currentPosition)

            updateCurrentPosition(getFormattedTime(exoPlayer!!.currentPosition), exoPlayer!!.currentPosition, false)
            scheduleControlsHide()
        }
    }

    private fun clearAspectLabelTask() {
        binding.txtAspectRatioExo.text = ""
        binding.txtAspectRatioExo.visibility = View.INVISIBLE
    }

    /**
     * Moves to the previous or next episode in series mode only. The index changes first; if the
     * new index is outside episodeList the activity just finishes. Otherwise it saves history and
     * starts a new PlayerActivity for that episode.
     */
    private fun playAdjacentEpisode(isPrevious: Boolean) {
        if (whatFrom.equals("seriesseasons", ignoreCase = true)) {
            // Example: with three episodes and currentIndex 2, next makes it 3, which fails the
            // size check and finishes; previous from 0 gives -1 and also finishes.
            if (isPrevious) currentIndex-- else currentIndex++
            if (episodeList.size > currentIndex && currentIndex >= 0) {
                val episode = episodeList[currentIndex]
                val seriesUrl = episode.series_id ?: ""
                var episodeUrl: String? = seriesUrl
                var streamId: String? = seriesUrl
                // A series_id that contains "http" is used as both URL and stream id; otherwise
                // the URL is built by PurpleSDK from the episode id and container extension, and
                // the episode id becomes the stream id.
                if (!seriesUrl.contains("http")) {
                    streamId = episode.id
                    episodeUrl = PurpleSDK.getSeriesEpisodeUrl(episode.id, episode.container_extension)
                }
                val nextModel = PlayerModel()
                val episodeNameTitle = episode.episodeNameTitle
                // Falls back to the episode title when episodeNameTitle is null, empty or the
                // literal text "null" in any case.
                nextModel.media_name =
                    if (episodeNameTitle.isNullOrEmpty() || episodeNameTitle.equals("null", ignoreCase = true)) {
                        StringUtils.orEmpty(episode.title)
                    } else {
                        episodeNameTitle
                    }
                nextModel.media_url = episodeUrl
                nextModel.user_agent = null
                nextModel.stream_type = playerModel?.stream_type
                nextModel.media_info = episode.plot
                nextModel.player_name = playerType
                // The new activity is started only after the history write calls back, so the
                // saved position belongs to the episode being left.
                collectAndStoreInfo {
                    val intent = Intent(this@PlayerActivity, PlayerActivity::class.java)
                    intent.putExtra("PLAYER_MODEL", nextModel)
                    intent.putExtra("whatfrom", "seriesseasons")
                    intent.putExtra("Stream_ids", streamId)
                    // Switch_Player is false, so readIntentExtras ignores Switched_Player and the
                    // next episode keeps this back end through nextModel.player_name.
                    intent.putExtra("Switch_Player", false)
                    intent.putExtra("isSwitchToVlc", false)
                    intent.putExtra("Switched_Player", getPlayerTypeName())
                    intent.putExtra("catchUpPosition", catchUpPosition)
                    // The episode list travels through appData rather than the intent;
                    // readIntentExtras reads it back with appData().episodes().
                    appData().setEpisodes(episodeList)
                    intent.putExtra("position", currentIndex)
                    startActivity(intent)
                    finish()
                }
            } else {
                // No episode in that direction: leave the player without a history write.
                finish()
            }
        }
    }

    /**
     * Returns the back end to switch to: ExoPlayer goes to VLC when isTv() is true and to Purple
     * otherwise, Purple goes to VLC, and VLC or any unmatched name goes to ExoPlayer.
     */
    private fun getPlayerTypeName(): String {
        return when {
            isExoSource() -> {
                if (appData().isTv()) Languages.vlcPlayerName() else Languages.purplePlayerName()
            }
            isPurpleSource() -> Languages.vlcPlayerName()
            else -> Languages.exoPlayerName()
        }
    }

    /**
     * The three source checks ignore case; at most one is true because the three names are
     * compared against the same playerType.
     */
    private fun isExoSource(): Boolean {
        return playerType.equals(Languages.exoPlayerName(), ignoreCase = true)
    }

    private fun isPurpleSource(): Boolean {
        return playerType.equals(Languages.purplePlayerName(), ignoreCase = true)
    }

    private fun isVlcSource(): Boolean {
        return playerType.equals(Languages.vlcPlayerName(), ignoreCase = true)
    }

    /**
     * Rounds to the nearest second by adding 500 ms before dividing. Example: 3,725,600 ms becomes
     * 3726 s, shown as "1:02:06"; 59,499 ms becomes 59 s, shown as "00:59".
     */
    private fun getFormattedTime(timeMs: Long): String {
        // Unset times are shown as zero
        val totalSeconds = ((if (timeMs == C.TIME_UNSET) 0L else timeMs) + 500) / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        val formatter = Formatter(StringBuilder(), Locale.getDefault())
        // Hours appear only for an hour or more; shorter times use the two-field minutes:seconds
        // form, which progressUpdate compares as text.
        return if (hours > 0) {
            formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            formatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    /**
     * End actions of the animator in showNavigation; they flip navigationVisible and move focus to
     * the play button or back to the dummy view that takes key and click input.
     */
    private fun showNavigationAfterAnim() {
        navigationVisible = true
        binding.clNavigationControlExo.visibility = View.VISIBLE
        binding.btnPlayPauseExo.requestFocus()
    }

    private fun hideNavigationAfterAnim() {
        navigationVisible = false
        binding.clNavigationControlExo.visibility = View.GONE
        binding.dummyPlayerView.requestFocus()
    }

    /**
     * Resets and shows the ad countdown ring, then starts the one-second tick chain in
     * startAdsCountdown.
     */
    fun setupAdsOverlay() {
        adsCountdown = 5
        adsProgress = 100
        binding.includeAdsLayout.flAdsTimer.visibility = View.VISIBLE
        binding.includeAdsLayout.txtAdsMsg.visibility = View.GONE
        binding.includeAdsLayout.layoutAdsInfo.visibility = View.VISIBLE
        binding.includeAdsLayout.txtAdsTimer.text = adsCountdown.toString()

        binding.includeAdsLayout.circularProgressBar.progressMax = 100f
        binding.includeAdsLayout.circularProgressBar.roundBorder = true
        binding.includeAdsLayout.circularProgressBar.startAngle = 360f
        binding.includeAdsLayout.circularProgressBar.setProgressWithAnimation(100f, 1000L)
        startAdsCountdown()
    }

    /**
     * Each tick, one second apart, lowers the count by 1 and the ring by 25. Trace: 5/100, 4/75,
     * 3/50, 2/25, 1/0, then 0/-25, where the ring is left alone and the ad message replaces the
     * info view. The chain stops at 0.
     */
    fun startAdsCountdown() {
        Handler(Looper.getMainLooper()).postDelayed({
            adsCountdown--
            binding.includeAdsLayout.txtAdsTimer.text = adsCountdown.toString()
            // The >= 0 check keeps the ring from being driven below empty on the last tick.
            adsProgress -= 25
            if (adsProgress >= 0) {
                binding.includeAdsLayout.circularProgressBar.setProgressWithAnimation(adsProgress.toFloat())
            }
            if (adsCountdown != 0) {
                startAdsCountdown()
            } else {
                binding.includeAdsLayout.txtAdsMsg.visibility = View.VISIBLE
                binding.includeAdsLayout.layoutAdsInfo.visibility = View.GONE
            }
        }, 1000L)
    }

    /**
     * Unlike the animated path, it also stops the title marquee and forces a layout pass; it does
     * nothing when the controls are already hidden.
     */
    fun hideNavigation() {
        if (navigationVisible) {
            binding.txtMediaName.isSelected = false
            binding.clNavigationControlExo.visibility = View.GONE
            navigationVisible = false
            binding.dummyPlayerView.requestFocus()
            binding.rootLayout.requestLayout()
        }
    }

    fun exitActivity() {
        finish()
    }

    /**
     * onClick and onKeyDown consult this first, so controls and media keys are ignored while an ad
     * plays.
     */
    fun isAdsPlaying(): Boolean {
        return vastAds?.isAdsPlaying == true
    }

    /**
     * Hides the controls, then shows a track picker for the active back end: the Media3 track
     * dialog for ExoPlayer, a custom dialog for VLC, and only a toast for Purple or when nothing
     * applies.
     */
    fun showTrackOptions() {
        hideNavigation()
        if (isExoSource()) {
            // The dialog is created only when TrackSelectionDialog reports it will have content
            // for the current selector.
            if (!trackDialogOpen) {
                val selector = trackSelector
                if (selector != null && TrackSelectionDialog.willHaveContent(selector)) {
                    trackDialogOpen = true
                    val fragment = TrackSelectionDialog.createForTrackSelector(trackSelector) { _ ->
                        trackDialogOpen = false
                        binding.dummyPlayerView.requestFocus()
                        binding.rootLayout.requestLayout()
                    }
                    fragment.show(supportFragmentManager, null)
                }
            }
        } else {
            // An empty VLC track list shows the "subtitle tracks not available" toast instead of a
            // dialog.
            if (isVlcSource() && vlcPlayer != null) {
                val tracks = vlcPlayer?.getTrackInfo(supportFragmentManager)!!
                if (tracks.isNotEmpty()) {
                    showVlcTrackDialog(tracks, supportFragmentManager)
                    return
                }
                Toast.makeText(this, resources.getString(R.string.subtitle_tracks_not_available), Toast.LENGTH_SHORT).show()
                return
            }
            // Purple gets the subtitle toast; the final else runs when the matching player object
            // is null or no source matches.
            if (isPurpleSource() && purpleVideoView != null) {
                Toast.makeText(this, resources.getString(R.string.subtitle_tracks_not_available), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, resources.getString(R.string.this_stream_does_not_have_audio_track), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Applies the picked track by its id: type 0 goes to setSpuTrack, 1 to setAudioTrack and 2 to
     * setVideoTrack; other types are ignored. Returns without a dialog when tracks or the media
     * player are missing.
     */
    fun showVlcTrackDialog(tracks: ArrayList<MediaTrackModel>?, fm: FragmentManager) {
        if (tracks == null || vlcPlayer == null || vlcPlayer!!.mMediaPlayer == null) return
        val fragment = CustomDialogs.createForTrackSelector(tracks) { model, type ->
            vlcPlayer?.let { player ->
                when (type) {
                    0 -> player.mMediaPlayer.setSpuTrack(model.id)
                    1 -> player.mMediaPlayer.setAudioTrack(model.id)
                    2 -> player.mMediaPlayer.setVideoTrack(model.id)
                }
            }
        }
        fragment?.show(fm, null)
    }

    /**
     * Toggles the controls: a visible panel fades out over 400 ms and is then hidden, a hidden one
     * fades in over 10 ms, is shown, and gets a fresh 10-second hide timer.
     */
    private fun showNavigation() {
        val animator: ViewPropertyAnimator = binding.clNavigationControlExo.animate()
        if (binding.clNavigationControlExo.visibility == View.VISIBLE) {
            animator.alpha(0f)
            animator.duration = 400
            animator.withEndAction { hideNavigationAfterAnim() }
        } else {
            animator.alpha(1f)
            animator.duration = 10
            animator.withEndAction { showNavigationAfterAnim() }
            scheduleControlsHide()
        }
    }

    /**
     * Lifecycle entry point from onCreate; the order matters because setupPlayerViews needs
     * playerType and the history lookup needs streamIds and playerModel, all filled by
     * readIntentExtras.
     */
    fun initPlayerScreen() {
        setupWindow()
        vastAds = AdsPlayerVast()
        // Must run before setupPlayerViews, which builds the view for the playerType read here.
        readIntentExtras()
        setupPlayerViews()
        loadHistoryIfAvailable()

        // Initial setup of player view and player itself
        exoPlayerView?.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
        // Fill mode here matches aspectMode 2, so the aspect button's first press moves on to Fit.
        exoPlayer?.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
        loadCatchUpList()
    }

    /**
     * Fills playback state from the intent extras, then lets the model selected in appData
     * override stream type, id and name.
     */
    fun readIntentExtras() {
        // Without extras every field keeps its default, including playerType from
        // Languages.defaultPlayer().
        val bundle = intent.extras ?: return
        if (bundle.containsKey("catchUpPosition")) {
            catchUpPosition = bundle.getInt("catchUpPosition", -1)
        }
        if (bundle.containsKey("Switch_Player")) {
            switchingPlayer = bundle.getBoolean("Switch_Player", false)
        }
        if (bundle.containsKey("PLAYER_MODEL") && bundle.get("PLAYER_MODEL") != null) {
            playerModel = bundle.getParcelable("PLAYER_MODEL")
        }
        playerModel?.let {
            playerType = it.player_name ?: ""
            playName = it.media_name ?: ""
        }
        // Example: a model naming VLC with Switch_Player true and Switched_Player naming ExoPlayer
        // plays with ExoPlayer; an empty Switched_Player falls back to the model's name.
        if (switchingPlayer) {
            playerType = bundle.getString("Switched_Player", "")
            if (playerType.isEmpty()) {
                playerType = playerModel!!.player_name ?: ""
            }
        }
        whatFrom = if (bundle.containsKey("whatfrom")) bundle.getString("whatfrom") else ""
        currentIndex = bundle.getInt("position", 0)
        streamIds = bundle.getString("Stream_ids", "")
        connectionInfo = appData().connectionInfo()
        if (!whatFrom.isNullOrEmpty()) {
            whatFromValue = whatFrom ?: ""
            // This check is case-sensitive, unlike the catch-up check below; it loads the episode
            // list shared through appData.
            if (whatFrom.equals("seriesseasons")) {
                episodeList = appData().episodes()
                streamType = PSStreamType.SERIES
            } else if (whatFrom.equals("catchup", ignoreCase = true)) {
                streamIds = playerModel?.media_url ?: ""
                streamType = PSStreamType.CATCHUP
            }
        }
        // An exact match; a name that differs only in case from the three player names maps to
        // DEFAULT here while still matching an isXxxSource check.
        playerKind = when (playerType) {
            Languages.vlcPlayerName() -> PSPlayerType.VLC
            Languages.exoPlayerName() -> PSPlayerType.EXO
            Languages.purplePlayerName() -> PSPlayerType.PURPLE
            else -> PSPlayerType.DEFAULT
        }
        // Runs after the whatFrom handling, so a selected catch-up, VOD or series model has the
        // last word on stream type, id and name.
        when (val model = appData().selectedModel()) {
            is CatchupShowModel -> {
                streamType = PSStreamType.CATCHUP
                streamIds = model.stream_id ?: ""
                playName = model.programTitle ?: ""
            }
            is VodModel -> {
                streamType = PSStreamType.VOD
                streamIds = model.stream_id ?: ""
                playName = model.name ?: ""
            }
            is SeriesModel -> {
                streamType = PSStreamType.SERIES
                seriesId = model.series_id ?: ""
                val episodes = appData().mediaInfo()?.seriesInfoModel?.episodesList
                // Only an index inside the series' episode list selects the current episode;
                // otherwise name and id keep their earlier values.
                if (episodes != null && episodes.size > currentIndex) {
                    currentEpisode = episodes[currentIndex]
                    playName = currentEpisode?.title ?: ""
                    streamIds = currentEpisode?.id ?: ""
                }
            }
        }
    }

    /**
     * Copies the catch-up list from appData into a new list, only for catch-up playback.
     */
    fun loadCatchUpList() {
        if (!whatFrom.isNullOrEmpty() && whatFrom.equals("catchup", ignoreCase = true)) {
            catchUpList = ArrayList<CatchupShowModel>().also { it.addAll(appData().catchupList()) }
        }
    }

    fun setClickListeners() {
        exoPlayerView?.setOnClickListener(this)
        binding.dummyPlayerView.setOnClickListener(this)
        binding.btnRewindExo.setOnClickListener(this)
        binding.btnPlayPauseExo.setOnClickListener(this)
        binding.btnForwardExo.setOnClickListener(this)
        binding.includeExoLayout.btnSubtitleTrackExo.setOnClickListener(this)
        binding.includeExoLayout.btnAspectRatioExo.setOnClickListener(this)
        binding.includeExoLayout.btnSwitchPlayerExo.setOnClickListener(this)
        binding.btnPreviousExo.setOnClickListener(this)
        binding.btnNextExo.setOnClickListener(this)
    }

    /**
     * Focus on any control re-arms the 10-second hide timer through onFocusChange.
     */
    fun setFocusListeners() {
        binding.btnPlayPauseExo.onFocusChangeListener = this
        binding.includeExoLayout.btnSubtitleTrackExo.onFocusChangeListener = this
        binding.includeExoLayout.btnAspectRatioExo.onFocusChangeListener = this
        binding.includeExoLayout.btnSwitchPlayerExo.onFocusChangeListener = this
        binding.btnForwardExo.onFocusChangeListener = this
        binding.btnRewindExo.onFocusChangeListener = this
        binding.btnPreviousExo.onFocusChangeListener = this
        binding.btnNextExo.onFocusChangeListener = this
    }

    /**
     * Replaces any pending hide, so the controls hide delay ms after the latest call; most user
     * actions call this.
     */
    fun scheduleControlsHide(delay: Long = 10000L) {
        handler.removeCallbacks(controlsHideRunnable)
        handler.postDelayed(controlsHideRunnable, delay)
    }

    /**
     * Catchup playback never writes history: onComplete still runs, and with isForce it finishes.
     */
    private fun collectAndStoreInfo(isForce: Boolean = false, onComplete: () -> Unit) {
        val from = whatFrom
        if (from != null && from.equals("catchup", ignoreCase = true)) {
            onComplete.invoke()
            if (isForce) finish()
            return
        }

        // The spinner shows only for forced saves, which end in finish; each completion path hides
        // it again.
        if (isForce) binding.progressBarPlayer.visibility = View.VISIBLE

        // Nothing has played yet: skip the write but still run onComplete and the optional finish.
        if (!currentPosition.equals("", ignoreCase = true)) {
            // No row was found at startup, so a new one is inserted with the current position,
            // total length and back end.
            if (!historyLoaded) {
                val historyItem = HistoryModel().apply {
                    setConnectionId(appData().connectionInfo().uid)
                    stream_type = streamType
                    stream_id = streamIds
                    series_id = seriesId
                    play_name = playName
                    first_watch_at = watchTimestamp
                    last_watch_at = watchTimestamp
                    total_length = totalLength
                    current_length = currentPosition
                    playing_url = playingUrl
                    player_type = playerKind.name
                }
                PurpleSDK.getDb().history().insert(historyItem) {
                    binding.progressBarPlayer.visibility = View.GONE
                    onComplete.invoke()
                    if (isForce) finish()
                }
            } else if (historyUid != -1L) {
                PurpleSDK.getDb().history().updateMovieSeriesHistory(
                    historyUid,
                    currentPosition,
                    watchTimestamp,
                    streamIds
                ) {
                    binding.progressBarPlayer.visibility = View.GONE
                    onComplete.invoke()
                    if (isForce) finish()
                }
            }
        } else {
            binding.progressBarPlayer.visibility = View.GONE
            onComplete.invoke()
            if (isForce) finish()
        }
    }

    /**
     * Builds the player view, wires listeners, and sets up the VAST ad SDK; BluePlayer is created
     * only when an ad configuration string exists.
     */
    fun setupPlayerViews() {
        initPlayerView()
        binding.flAdsLayout.visibility = View.VISIBLE
        binding.dummyPlayerView.setOnClickListener(this)
        binding.dummyPlayerView.requestFocus()
        binding.clNavigationControlExo.visibility = View.GONE
        setClickListeners()
        setFocusListeners()

        // Previous and next buttons show only for series episodes (an exact, case-sensitive
        // check).
        if (whatFrom == "seriesseasons") {
            binding.btnPreviousExo.visibility = View.VISIBLE
            binding.btnNextExo.visibility = View.VISIBLE
        } else {
            binding.btnPreviousExo.visibility = View.GONE
            binding.btnNextExo.visibility = View.GONE
        }

        watchTimestamp = System.currentTimeMillis().toString()
        // "true" for VLC and Purple, "false" for ExoPlayer and any unmatched name.
        liveFlag = if (!isVlcSource() && !isPurpleSource()) "false" else "true"

        vastAds?.initListener(
            binding.adsPlayerView,
            this,
            resources.getString(R.string.app_name),
            "1.0",
            packageName,
            binding.dummyViewVast,
            this
        )

        // The fifth argument is the inverse of isTv(); the BluePlayer built here is released only
        // in onDestroy.
        if (vastAds != null && !StringUtils.isNullOrEmpty(PlayerUtils.adsConfig())) {
            val player = BluePlayer(
                this, true, vastAds,
                "sample",
                resources.getString(R.string.app_name),
                !appData().isTv(),
                BuildConfig.AD_CONSENT,
                Languages.currentLanguage()
            )

            bluePlayer = player.initPlayer(binding.bluePlayerView)
        }
    }

    /**
     * Starts the history lookup only when connection info exists; playback itself begins in the
     * lookup's callback.
     */
    fun loadHistoryIfAvailable() {
        if (connectionInfo != null) {
            fetchHistory(streamIds, playerModel?.media_url, connectionInfo?.uid ?: 0L)
        }
    }

    /**
     * Looks up a stored history row for streamId and decides how playback starts: forced resume
     * after a player switch, otherwise by the saved preference. No row means start from the
     * beginning.
     */
    fun fetchHistory(streamId: String, mediaUrl: String?, id: Long) {
        historyLoaded = false
        // An empty URL or stream id returns before the lookup, so nothing here calls
        // applyHistoryResume.
        if (mediaUrl.isNullOrEmpty() || streamId.isEmpty()) return
        PurpleSDK.getDb().history().getHistoryByStreamId(streamId) { model: HistoryModel? ->
            historyModel = model
            historyModel?.let { history ->
                historyUid = history.uid
                historyLoaded = true
                // A player switch always resumes where the previous back end stopped, without
                // asking.
                if (switchingPlayer) {
                    applyHistoryResume(history)
                } else {
                    // The saved choice defaults to asking: "ask at video startup" opens the
                    // dialog, "resume" resumes, and any other value starts over.
                    when (AppPrefs.getString(AppPrefKey.KEY_USER_REMEMBERED_CHOICE, "ask at video startup")) {
                        "ask at video startup" -> showDialog(history)
                        "resume" -> applyHistoryResume(history)
                        else -> applyHistoryResume(null)
                    }
                }
            } ?: run {
                // No row: the next save will insert one.
                historyLoaded = false
                applyHistoryResume(null)
            }
        }
    }

    /**
     * Starts playback of playerModel's URL on the active back end; a non-null item means a resume,
     * so the back end seeks to its saved position once. Also sets the seekbar listener that drives
     * seeks for every back end.
     */
    private fun applyHistoryResume(item: HistoryModel?) {
        binding.textError.visibility = View.GONE
        val hasHistory = item != null
        val source = playerModel

        if (source != null && source.media_url != null) {
            val mediaUrl = source.media_url
            streamUrl = mediaUrl
            playingUrl = mediaUrl ?: ""
            // Simple substring checks on the URL; a URL with both "movie" and "series" sets both
            // flags.
            movieFlag = if (mediaUrl!!.contains("movie")) "true" else "false"
            seriesFlag = if (!streamUrl!!.contains("series")) "false" else "true"
            playName = source.media_name ?: ""

            if (connectionInfo != null) connectionUid = connectionInfo!!.uid

            // VLC and Purple get their own setup; every other value, including an unmatched name,
            // takes the ExoPlayer path below.
            when {
                isVlcSource() -> this.setupVlcPlayer(hasHistory, buildHeaders(), streamUrl!!)
                isPurpleSource() -> this.setupPurplePlayer(hasHistory, buildHeaders(), streamUrl!!)
                else -> {
                    binding.txtCurrentPlayer.visibility = View.VISIBLE
                    binding.txtCurrentPlayer.text = resources.getString(R.string.exo_label)
                    Handler(Looper.getMainLooper()).postDelayed({ clearLabelForExo() }, 2000L)

                    vlcPlayer?.visibility = View.GONE
                    purpleVideoView?.visibility = View.GONE
                    exoPlayerView?.visibility = View.VISIBLE

                    // The ExoPlayer is built lazily on first use and then reused.
                    if (exoPlayer == null) initExoPlayer()
                    exoPlayer?.playWhenReady = true
                    binding.btnPlayPauseExo.requestFocus()
                    scheduleControlsHide()

                    // The MIME type is inferred from the URL's form (for example an .m3u8 ending
                    // gives the HLS type); other URLs get a null type and ExoPlayer detects the
                    // format itself.
                    val mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(source.media_url!!))
                    val mediaItemBuilder = MediaItem.Builder()
                    mediaItemBuilder.setUri(Uri.parse(streamUrl!!))
                        .setMediaMetadata(MediaMetadata.Builder().setTitle("tesss").build())
                        .setMimeType(mimeType)

                    // The true argument resets the position, so a resume depends on the explicit
                    // seek below.
                    exoPlayer?.setMediaItem(mediaItemBuilder.build(), true)
                    exoPlayer?.prepare()
                    exoPlayerView?.hideController()

                    if (hasHistory && item != null && !item.current_length.isNullOrEmpty()) {
                        // Seeks 2 seconds before the saved point; a stored "125000" seeks to
                        // 123,000 ms. seekRestored keeps this to once per activity.
                        if (exoPlayer != null && !seekRestored) {
                            seekRestored = true
                            exoPlayer!!.seekTo(item.current_length!!.toLong() - 2000)
                            exoHandler?.removeCallbacks(seekbarRunnable)
                            exoHandler?.postDelayed(seekbarRunnable, 200L)
                            scheduleControlsHide()
                        }
                    }
                }
            }

            binding.txtMediaName.text = StringUtils.orEmpty(source.media_name)
            binding.txtStreamType.text = StringUtils.orEmpty(source.stream_type)
            binding.txtMediaInfo.text = StringUtils.orEmpty(source.media_info)

            // Only user drags seek. Progress is in milliseconds for VLC and ExoPlayer because
            // their callbacks set the seekbar max to the duration in milliseconds; Purple
            // interprets the value itself.
            binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        when {
                            isVlcSource() -> vlcPlayer?.mMediaPlayer?.setTime(progress.toLong())
                            isPurpleSource() -> purpleVideoView?.handleSeekbarListener(progress)
                            isExoSource() -> exoPlayer?.seekTo(progress.toLong())
                        }

                        exoHandler?.removeCallbacks(seekbarRunnable)
                        exoHandler?.postDelayed(seekbarRunnable, 200L)
                        scheduleControlsHide()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        }
    }

    /**
     * Creates and adds only the view for the active back end; the other player fields stay null,
     * which the many ?. calls rely on.
     */
    fun initPlayerView() {
        when {
            isExoSource() -> {
                exoPlayerView = PlayerView(this)
                binding.playerContainer.addView(exoPlayerView)
                exoPlayerView?.setBackgroundColor(Color.BLACK)
                exoPlayerView?.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
                exoPlayerView?.setUseController(false)
                exoPlayerView?.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
            }

            isVlcSource() -> {
                vlcPlayer = VLCPlayer(this)
                binding.playerContainer.addView(vlcPlayer)
                vlcPlayer?.let { it.initPlayer(it, null, false) }
                // Marked live here; setupVlcPlayer initialises it again and sets live to false
                // before the source is set.
                vlcPlayer?.setLiveContent(true)
                vlcPlayer?.setOnClickListener(this)
            }

            isPurpleSource() -> {
                purpleVideoView = PurpleVideoView(this)
                binding.playerContainer.addView(purpleVideoView)
                purpleVideoView?.setLiveContent(true)
            }
        }
    }

    /**
     * Starts VLC playback of url with the given headers and the stored decoder choice, and maps
     * VLC events onto this activity's seekbar, history, ads and navigation logic.
     */
    fun setupVlcPlayer(
        hasHistory: Boolean,
        headers: HashMap<String, String>,
        url: String
    ) {
        binding.txtCurrentPlayer.text = resources.getString(R.string.vlc_label)
        binding.txtCurrentPlayer.visibility = View.VISIBLE
        Handler(Looper.getMainLooper()).postDelayed({ hideLabelForVlc() }, 2000L)

        // When the VLC view was not built, only the 2-second label shows and nothing plays.
        val player = vlcPlayer ?: return
        player.visibility = View.VISIBLE
        purpleVideoView?.visibility = View.GONE
        exoPlayerView?.visibility = View.GONE

        // Called again after initPlayerView, with live content off and series buttons shown for
        // series playback only.
        player.initPlayer(player, null, false)
        player.setLiveContent(false)
        player.setPrevNextButton(whatFrom == "seriesseasons")

        whatFrom?.let {
            if (it == "catchup") player.hideControllerForCatchup()
            player.setIsCatchup(whatFrom!!.equals("catchup", ignoreCase = true))
        }

        // The decoder preference defaults to the hardware decoder name when nothing is stored.
        player.setSource(Uri.parse(url), headers, AppPrefs.getString(
            AppPrefKey.KEY_APP_PLAYER_DECODER,
            DecoderType.HARDWARE_DECODER.nm
        ), object : VLCPlayer.VlcEventChangeListener {
            // Positions arrive in milliseconds; the seekbar and the stored position both use that
            // unit.
            override fun RunningTime(timeString: String, mSeconds: Long) {
                binding.seekBar.progress = mSeconds.toInt()
                binding.txtCurrentTime.text = timeString
                updateCurrentPosition(timeString, mSeconds, true)
            }

            override fun TotalTime(timeString: String, mSeconds: Long) {
                binding.seekBar.max = mSeconds.toInt()
                binding.txtTotalTime.text = timeString
                updateTotalDuration(timeString, mSeconds, true)
            }

            // The first start schedules ads 5 seconds later; later starts do nothing because of
            // playOnScheduled.
            override fun onStarted() {
                scheduleAdsAfterDelay("VLC")
            }

            override fun onStopped() {}

            override fun onNext() {
                playAdjacentEpisode(false)
            }

            override fun onPrevious() {
                playAdjacentEpisode(true)
            }

            // The resume seek happens on the first playing event, 2 seconds before the saved
            // point, and only once.
            override fun onPlaying(vararg objects: Any) {
                if (hasHistory && historyModel != null) {
                    val length = historyModel?.current_length
                    if (!length.isNullOrEmpty() && player.mMediaPlayer != null && !seekRestored) {
                        seekRestored = true
                        player.mMediaPlayer.setTime(historyModel!!.current_length!!.toLong() - 2000)
                    }
                }
            }

            override fun onVOut() {}

            // show is passed on as isForce, so true saves and then finishes.
            override fun onExit(show: Boolean) {
                collectAndStoreInfo(show) {}
            }

            override fun onHideController() {
                if (appData().isTv()) binding.dummyPlayerView.visibility = View.VISIBLE
            }

            // End of media: if more than 1 second was left, the stream is restarted through
            // applyHistoryResume; otherwise series move to the next episode, catch-up moves to the
            // next show, and anything else finishes.
            override fun onEndReached() {
                vlcPlayer?.let { current ->
                    UtilMethods.convertMiliToTime(current.currentProgress)
                    UtilMethods.convertMiliToTime(current.endtime)
                    // Example: current 590,000 ms and end 600,000 ms leaves 10,000 ms, so the
                    // stream restarts instead of advancing.
                    if (current.endtime - current.currentProgress > 1000L) {
                        applyHistoryResume(historyModel)
                        return
                    }

                    when {
                        // Ignores case, unlike the series check in readIntentExtras.
                        whatFrom.equals("seriesseasons", ignoreCase = true) -> playAdjacentEpisode(false)
                        whatFrom.equals("catchup", ignoreCase = true) -> {
                            if (catchUpList.isNotEmpty()) {
                                // The position is advanced before the bounds check; past the last
                                // show the activity finishes without starting another. With an
                                // empty list nothing happens here.
                                catchUpPosition++
                                if (catchUpList.size > catchUpPosition) {
                                    val catchup = catchUpList[catchUpPosition]
                                    val catchupUrl = PurpleSDK.getCatchupUrl(
                                        catchup,
                                        AppPrefs.getBoolean(AppPrefKey.KEY_SETTINGS_IS_XSTREAM_CATCHUP_SERVER)
                                    )
                                    val currentModel = playerModel
                                    val nextModel = PlayerModel(
                                        catchup.programTitle, catchupUrl, "",
                                        currentModel!!.player_name, currentModel.stream_type, catchup.description
                                    )
                                    val intent = Intent(this@PlayerActivity, PlayerActivity::class.java)
                                    intent.putExtra("PLAYER_MODEL", nextModel)
                                    intent.putExtra("whatfrom", "catchup")
                                    intent.putExtra("Stream_ids", catchup.stream_id)
                                    intent.putExtra("catchUpPosition", catchUpPosition)
                                    startActivity(intent)
                                }
                                // Finishes in both cases, after starting the next show when there
                                // is one.
                                finish()
                            }
                        }
                        else -> finish()
                    }
                }
            }

            override fun onPausePlaying() {
                playPauseIcon()
            }

            // Saves the position first, then relaunches with Switch_Player so the new instance
            // uses getPlayerTypeName's target and resumes without asking.
            override fun onSwitchPlayer() {
                collectAndStoreInfo { vlcPlayer?.let {
                    val intent = Intent(this@PlayerActivity, PlayerActivity::class.java)
                    intent.putExtra("PLAYER_MODEL", playerModel)
                    intent.putExtra("whatfrom", whatFrom)
                    intent.putExtra("Switch_Player", true)
                    intent.putExtra("Stream_ids", streamIds)
                    intent.putExtra("isSwitchToVlc", false)
                    intent.putExtra("Switched_Player", getPlayerTypeName())
                    intent.putExtra("catchUpPosition", catchUpPosition)
                    intent.putExtra("position", currentIndex)
                    startActivity(intent)
                    finish()
                } }
            }
        })

        player.apply {
            mediaNameTextView.text = StringUtils.orEmpty(playerModel!!.media_name)
            mediaTypeTextView.text = StringUtils.orEmpty(playerModel!!.stream_type)
            mediaInfoTextView.text = StringUtils.orEmpty(playerModel!!.media_info)
        }
    }

    /**
     * Starts PurpleVideoView playback with the user agent and decoder choice, enables its switch,
     * forward and back buttons, and routes its events like the VLC listener, minus the early-end
     * restart.
     */
    fun setupPurplePlayer(
        hasHistory: Boolean,
        headers: HashMap<String, String>,
        url: String
    ) {
        binding.txtCurrentPlayer.text = resources.getString(R.string.purple_exo)
        binding.txtCurrentPlayer.visibility = View.VISIBLE
        Handler(Looper.getMainLooper()).postDelayed({ clearLabelForPurple() }, 2000L)

        vlcPlayer?.visibility = View.GONE
        exoPlayerView?.visibility = View.GONE
        purpleVideoView?.visibility = View.VISIBLE

        purpleVideoView?.mediaNameTextView?.text = StringUtils.orEmpty(playerModel!!.media_name)
        purpleVideoView?.mediaTypeTextView?.text = StringUtils.orEmpty(playerModel!!.stream_type)
        purpleVideoView?.mediaInfoTextView?.text = StringUtils.orEmpty(playerModel!!.media_info)

        // buildHeaders sets a custom header instead of User-Agent when one is configured, and in
        // that case this fallback agent is used.
        val userAgent =
            if (headers.containsKey("User-Agent")) headers["User-Agent"] else "Sample IJK Player"

        purpleVideoView?.apply {
            setVideoPath(
                url, userAgent, AppPrefs.getString(
                    AppPrefKey.KEY_APP_PLAYER_DECODER,
                    DecoderType.HARDWARE_DECODER.nm
                )
            )
            start()
            enableSwitchPlayer(true)
            enableAudioTracks(false)
            enableBackwardButton(true)
            enableForwardButton(true)
            enableSubTitle(false)
            setPrevNextButton(whatFrom == "seriesseasons")

            setPlayerListener(object : PurpleVideoView.PurpleListener {
                override fun RunningTime(timeStr: String, timeMillis: Long) {
                    binding.txtCurrentTime.text = timeStr
                    updateCurrentPosition(timeStr, timeMillis, true)
                }

                override fun onVideoSizeChanged(
                    mp: IMediaPlayer?,
                    width: Int,
                    height: Int,
                    sarNum: Int,
                    sarDen: Int
                ) {
                }

                override fun SeekbarProgress(progress: Int) {
                    binding.seekBar.progress = progress
                }

                override fun TotalTime(timeStr: String, timeMillis: Long) {
                    binding.txtTotalTime.text = timeStr
                    updateTotalDuration(timeStr, timeMillis, true)
                }

                // The resume seek and the ad scheduling both run here only when a saved position
                // exists, and only once, guarded by seekRestored.
                override fun onPrepared(mp: IMediaPlayer?) {
                    if (hasHistory && historyModel != null) {
                        val length = historyModel?.current_length
                        if (!length.isNullOrEmpty() && !seekRestored) {
                            seekRestored = true
                            purpleVideoView?.mediaPLayer?.seekTo(historyModel!!.current_length!!.toLong() - 2000)
                            scheduleAdsAfterDelay("PURPLE")
                        }
                    }
                }

                override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                    return false
                }

                override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                    return false
                }

                override fun onPlaying(vararg objects: Any) {
                    binding.btnPlayPauseExo.setImageResource(R.drawable.ic_pause)
                }

                override fun onBufferingUpdate(mp: IMediaPlayer?, percent: Int) {}

                override fun onSeekComplete(mp: IMediaPlayer?) {}

                // Same end handling as VLC's onEndReached without the time-left check: the next
                // episode, the next catch-up show, or finish.
                override fun onCompletion(mp: IMediaPlayer?) {
                    UtilMethods.convertMiliToTime(purpleVideoView?.currentPosition?.toLong() ?: 0L)
                    UtilMethods.convertMiliToTime(purpleVideoView?.duration?.toLong() ?: 0L)

                    when {
                        whatFrom.equals("seriesseasons", ignoreCase = true) -> playAdjacentEpisode(false)
                        whatFrom.equals("catchup", ignoreCase = true) -> {
                            if (catchUpList.isNotEmpty()) {
                                catchUpPosition++
                                if (catchUpList.size > catchUpPosition) {
                                    val catchup = catchUpList[catchUpPosition]
                                    val catchupUrl = PurpleSDK.getCatchupUrl(
                                        catchup,
                                        AppPrefs.getBoolean(AppPrefKey.KEY_SETTINGS_IS_XSTREAM_CATCHUP_SERVER)
                                    )
                                    val nextModel = PlayerModel(
                                        catchup.programTitle, catchupUrl, "",
                                        playerModel!!.player_name
                                    )
                                    val intent =
                                        Intent(this@PlayerActivity, PlayerActivity::class.java)
                                    intent.putExtra("PLAYER_MODEL", nextModel)
                                    intent.putExtra("whatfrom", "catchup")
                                    intent.putExtra("Stream_ids", catchup.stream_id)
                                    intent.putExtra("catchUpPosition", catchUpPosition)
                                    startActivity(intent)
                                }
                                finish()
                            }
                        }
                        else -> finish()
                    }
                }

                override fun onExit(show: Boolean) {
                    collectAndStoreInfo(show) {}
                }

                override fun onHideController() {
                    if (appData().isTv()) binding.dummyPlayerView.visibility = View.VISIBLE
                }

                override fun onNext() {
                    playAdjacentEpisode(false)
                }

                override fun onPrevious() {
                    playAdjacentEpisode(true)
                }

                override fun onSwitchPlayer() {
                    collectAndStoreInfo { purpleVideoView?.let {
                        val intent = Intent(this@PlayerActivity, PlayerActivity::class.java)
                        intent.putExtra("PLAYER_MODEL", playerModel)
                        intent.putExtra("whatfrom", whatFrom)
                        intent.putExtra("Switch_Player", true)
                        intent.putExtra("Stream_ids", streamIds)
                        intent.putExtra("isSwitchToVlc", false)
                        intent.putExtra("Switched_Player", getPlayerTypeName())
                        intent.putExtra("catchUpPosition", catchUpPosition)
                        intent.putExtra("position", currentIndex)
                        startActivity(intent)
                        finish()
                    } }
                }

                override fun onTimedText(p0: IMediaPlayer?, text: IjkTimedText?) {}

            })
        }
    }

    /**
     * Resume and start over both call applyHistoryResume, with or without the history item; the
     * dismiss handler finishes the activity.
     */
    private fun showDialog(history: HistoryModel): AppDialog? {
        return AppDialog.Builder()
            .setTitle(resources.getString(R.string.ask_at_video_startup))
            .setMessage(resources.getString(R.string.video_startup_dialog))
            .setPositiveButton(resources.getString(R.string.resume)) { applyHistoryResume(history) }
            .setNegativeButton(resources.getString(R.string.start_over)) { applyHistoryResume(null) }
            .setOnDismiss { finish() }
            .show(this)
    }

    /**
     * Dispatches every control by view id; play, forward and back go to the active back end, and
     * each re-arms the hide timer.
     */
    override fun onClick(view: View?) {
        // All controls are ignored while an ad plays.
        if (isAdsPlaying()) return
        AppLogger.d(TAG, "onClick: view=$view")
        when (view?.id) {
            R.id.btn_subtitle_track_exo -> showTrackOptions()
            R.id.btn_switch_player_exo -> switchPlayer()
            R.id.btn_play_pause_exo -> {
                scheduleControlsHide()
                when {
                    isExoSource() -> togglePlayPause()
                    isVlcSource() -> vlcPlayer?.playpauseonclick()
                    isPurpleSource() -> purpleVideoView?.playpauseonclick()
                }
            }

            R.id.btn_forward_exo -> {
                scheduleControlsHide()
                when {
                    isExoSource() -> seekForward()
                    isVlcSource() -> vlcPlayer?.moveForward()
                    isPurpleSource() -> purpleVideoView?.moveForward()
                }
            }

            R.id.btn_rewind_exo -> {
                scheduleControlsHide()
                when {
                    isExoSource() -> seekBackward()
                    isVlcSource() -> vlcPlayer?.moveBackward()
                    isPurpleSource() -> purpleVideoView?.moveBackward()
                }
            }

            R.id.btn_previous_exo -> playAdjacentEpisode(true)
            R.id.btn_next_exo -> playAdjacentEpisode(false)
            R.id.dummy_player_view -> showNavigation()
            R.id.btn_aspect_ratio_exo -> {
                scheduleControlsHide()
                if (isExoSource()) {
                    // Aspect cycle: Fill, Fit, Zoom, then back. aspectMode
                    // names the mode applied on the next press.
                    when (aspectMode) {
                        1 -> {
                            showAspectLabel("Fill")
                            exoPlayerView!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
                            exoPlayer!!.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                            aspectMode = 2
                        }

                        2 -> {
                            showAspectLabel("Fit")
                            exoPlayerView!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                            exoPlayer!!.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                            aspectMode = 3
                        }

                        3 -> {
                            showAspectLabel("Zoom")
                            exoPlayerView!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
                            exoPlayer!!.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                            aspectMode = 1
                        }
                    }
                } else if (isVlcSource() && vlcPlayer != null) {
                    // VLC returns its own mode names; the three known ones are shown translated,
                    // any other is shown as returned. An empty result shows nothing.
                    val label = vlcPlayer?.toggleVlcAspectRatio()
                    if (!StringUtils.isEmpty(label)) {
                        val showLabel = when (label) {
                            "FILL SCREEN" -> resources.getString(R.string.fill_screen)
                            "FIT SCREEN" -> resources.getString(R.string.fit_screen)
                            "BEST FIT SCREEN" -> resources.getString(R.string.best_fit_screen)
                            else -> label
                        }
                        showAspectLabel(showLabel!!)
                    }
                } else if (isPurpleSource()) {
                    val label = purpleVideoView?.toggleAspectRatio()
                    if (!StringUtils.isEmpty(label)) {
                        showAspectLabel(label!!)
                    }
                }
            }
        }
    }

    /**
     * Relaunches this activity for the back end given by getPlayerTypeName after saving history,
     * carrying the model, mode, stream id, catch-up position and episode index.
     */
    fun switchPlayer() {
        progressDisposable?.dispose()
        val intent = Intent(this, PlayerActivity::class.java)
        intent.putExtra("PLAYER_MODEL", playerModel)
        intent.putExtra("whatfrom", whatFrom)
        intent.putExtra("Switch_Player", true)
        intent.putExtra("Stream_ids", streamIds)
        intent.putExtra("Switched_Player", getPlayerTypeName())
        intent.putExtra("catchUpPosition", catchUpPosition)
        intent.putExtra("position", currentIndex)
        // The switch happens only for the back end whose player object exists; if none matches,
        // the activity stays on its current player.
        collectAndStoreInfo(isForce = false) { when {
            // ExoPlayer is paused through togglePlayPause (it is playing in the usual case) and is
            // the only branch that sends isSwitchToVlc true.
            isExoSource() && exoPlayer != null -> {
                togglePlayPause()
                intent.putExtra("isSwitchToVlc", true)
                startActivity(intent)
                finish()
            }
            isVlcSource() && vlcPlayer != null -> {
                intent.putExtra("isSwitchToVlc", false)
                startActivity(intent)
                finish()
            }
            isPurpleSource() && purpleVideoView != null -> {
                intent.putExtra("isSwitchToVlc", false)
                startActivity(intent)
                finish()
            }
        } }
    }

    fun disposeProgressUpdate() {
        progressDisposable?.dispose()
    }

    /**
     * Jumps 30 seconds ahead from the current position.
     */
    fun seekForward() {
        if (exoPlayer != null) {
            exoPlayer!!.seekTo((exoPlayer!!.currentPosition.toInt() + seekForwardMs).toLong())
            binding.btnForwardExo.requestFocus()
        }
    }

    /**
     * Jumps 10 seconds back; does nothing while the duration is reported as 0.
     */
    fun seekBackward() {
        if (exoPlayer != null && exoPlayer!!.duration != 0L) {
            exoPlayer!!.seekTo((exoPlayer!!.currentPosition.toInt() - seekBackMs).toLong())
            binding.btnRewindExo.requestFocus()
        }
    }

    /**
     * Hides the ad placeholder and VLC view and resumes the ExoPlayer view and playback.
     */
    fun resumeExoPlayer() {
        if (exoPlayer != null) {
            binding.dummyViewVast.visibility = View.GONE
            vlcPlayer?.visibility = View.GONE
            exoPlayerView?.onResume()
            exoPlayer?.playWhenReady = true
        }
    }

    /**
     * Requests an ad with content category "movie", "shows" or "live", chosen from whatFrom;
     * isViben() decides which argument set and adsType are used. adsType is reported with the
     * later ad analytics events.
     */
    fun showVastAds(from: String) {
        if (vastAds == null) return
        // The VOD case compares whatFrom with PSStreamType.VOD's string form; any other value than
        // that or "seriesseasons" counts as live.
        if (appData().isViben()) {
            adsType = PSType.VIBEN
            when (whatFrom) {
                PSStreamType.VOD.toString() -> {
                    vastAds?.playHaNaBen(
                        false, "true", "true", true,
                        "movie", "movie", "lv", "hd", "Sample Player", Languages.currentLanguage()
                    )
                }

                "seriesseasons" -> {
                    vastAds?.playHaNaBen(
                        false, "true", "true", true,
                        "shows", "shows", "lv", "hd", "Sample Player", Languages.currentLanguage()
                    )
                }

                else -> {
                    vastAds?.playHaNaBen(
                        false, "true", "true", false,
                        "live", "live", "lv", "hd", "Sample Player", Languages.currentLanguage()
                    )
                }
            }
        } else {
            adsType = PSType.HIBEN
            when (whatFrom) {
                PSStreamType.VOD.toString() -> {
                    vastAds?.playHaNaBen(
                        false, "true", "true", false,
                        "movie", "movie", "hd", "hd", "Sample Player", Languages.currentLanguage()
                    )
                }

                "seriesseasons" -> {
                    vastAds?.playHaNaBen(
                        false, "true", "true", false,
                        "shows", "shows", "hd", "hd", "Sample Player", Languages.currentLanguage()
                    )
                }

                else -> {
                    vastAds?.playHaNaBen(
                        false, "true", "true", false,
                        "live", "live", "hd", "hd", "Sample Player", Languages.currentLanguage()
                    )
                }
            }
        }
    }

    /**
     * Re-arms the repeating ad timer: once the duration is known an ad is requested every quarter
     * of it; before that it polls every 5 seconds until a duration arrives.
     */
    fun scheduleAdsCheck(from: String) {
        adsTimerDisposable?.dispose()
        adsTimerDisposable = if (adsTotalDuration != -1L) {
            // Example: a 2,400,000 ms film requests an ad every 600,000 ms, that is every 10
            // minutes, until the timer is disposed.
            Observable.interval(
                adsTotalDuration / 4,
                TimeUnit.MILLISECONDS
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    try {
                        showVastAds("initAdsObservable")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
        } else {
            // Each tick calls scheduleAdsCheck, which disposes this timer and either starts the
            // quarter-duration timer or a new 5-second poll.
            Observable.interval(5L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    try {
                        scheduleAdsCheck("initAdsobservable -1 duration")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
        }
    }

    /**
     * Shows the label and restarts its 3-second hide timer.
     */
    fun showAspectLabel(text: String) {
        binding.txtAspectRatioExo.visibility = View.VISIBLE
        binding.txtAspectRatioExo.text = text
        aspectHandler.removeCallbacks(aspectHideRunnable)
        aspectHandler.postDelayed(aspectHideRunnable, 3000L)
    }

    private fun clearLabelForPurple() {
        binding.txtCurrentPlayer.text = ""
        binding.txtCurrentPlayer.visibility = View.GONE
    }

    private fun clearLabelForExo() {
        binding.txtCurrentPlayer.text = ""
        binding.txtCurrentPlayer.visibility = View.GONE
    }

    private fun hideLabelForVlc() {
        binding.txtCurrentPlayer.text = ""
        binding.txtCurrentPlayer.visibility = View.GONE
    }

    /**
     * Sets the play/pause icon from ExoPlayer's playWhenReady or VLC's isPlaying; Purple sets its
     * icon from its own onPlaying callback.
     */
    private fun playPauseIcon() {
        if (isExoSource()) {
            val player = exoPlayer
            if (player != null) {
                if (player.playWhenReady) {
                    binding.btnPlayPauseExo.setImageResource(R.drawable.ic_pause)
                } else {
                    binding.btnPlayPauseExo.setImageResource(R.drawable.ic_play)
                }
                return
            }
        }

        if (isVlcSource()) {
            val player = vlcPlayer
            if (player?.mMediaPlayer != null) {
                if (player.mMediaPlayer.isPlaying) {
                    binding.btnPlayPauseExo.setImageResource(R.drawable.ic_pause)
                } else {
                    binding.btnPlayPauseExo.setImageResource(R.drawable.ic_play)
                }
                return
            }
        }
    }

    /**
     * Builds the ExoPlayer with a custom load control, decoder choice, track selector and data
     * source factory carrying the configured user agent, then attaches it to the view and prepares
     * it. The media item is set later by the callers.
     */
    fun initExoPlayer() {
        val maxBuffer = AppPrefs.getInt(AppPrefKey.KEY_EXO_MAX_BUFFER_DURATION, 10000)

        // setBufferDurationsMs takes min buffer, max buffer, buffer for playback and buffer after
        // rebuffer, in that order. The stored max must be at least the 5000 ms minimum, or the
        // builder rejects it. The default target leaves the byte budget to be derived from the
        // selected tracks.
        val loadControl = DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, 64))
            .setBufferDurationsMs(5000, maxBuffer, 5000, 2500)
            .setTargetBufferBytes(DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        binding.textError.visibility = View.GONE
        exoPlayerView?.setControllerVisibilityListener(this)

        val decoderChoice = AppPrefs.getString(
            AppPrefKey.KEY_APP_PLAYER_DECODER,
            DecoderType.HARDWARE_DECODER.nm
        )
        // Any stored decoder value other than the hardware name selects the extension-preferring
        // path.
        val useHardwareDecoder = decoderChoice == DecoderType.HARDWARE_DECODER.nm

        val renderersFactory = createRenderersFactory(useHardwareDecoder)
        trackSelector = DefaultTrackSelector(this)
        trackParameters = DefaultTrackSelector.Parameters.Builder(this).build()
        // Default track parameters; the track dialog changes the selection through this same
        // selector.
        trackSelector!!.setParameters(trackParameters!!)

        val headers = buildHeaders()
        // Falls back to a fixed agent when buildHeaders returned a custom header instead of
        // User-Agent.
        val userAgent =
            if (headers.containsKey("User-Agent")) headers["User-Agent"] else "Sample IJK Player"
        val factory = PlayerUtils.buildDataSourceFactory(this, userAgent)

        // The player view is passed as ad view provider for ad-enabled media items.
        val mediaSourceFactory =
            DefaultMediaSourceFactory(factory).setAdViewProvider(exoPlayerView)

        val player = ExoPlayer.Builder(this, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .setTrackSelector(trackSelector!!)
            .setLoadControl(loadControl)
            .build()
        exoPlayer = player

        player.addListener(PlayerListener())
        // true makes ExoPlayer handle audio focus itself.
        exoPlayer?.setAudioAttributes(AudioAttributes.DEFAULT, true)
        exoPlayer?.playWhenReady = true
        exoPlayer?.volume = 1f
        exoPlayerView?.player = exoPlayer
        exoPlayerView?.hideController()
        exoPlayerView?.player?.prepare()

        // Created last, so seekbar refresh posts made before the player exists are skipped.
        exoHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Hardware mode turns extension renderers off and filters the platform decoder list; software
     * mode prefers extension renderers over platform ones.
     */
    fun createRenderersFactory(useHardwareDecoders: Boolean): RenderersFactory {
        val factory = DefaultRenderersFactory(this)
        if (useHardwareDecoders) {
            factory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
                .setMediaCodecSelector { mimeType, requiresSecureDecoder, requiresTunnelingDecoder ->
                    getFilteredDecoderInfos(
                        mimeType,
                        requiresSecureDecoder,
                        requiresTunnelingDecoder
                    )
                }
        } else {
            factory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
        }
        return factory
    }

    /**
     * Wraps the default decoder query; for H.264 it returns the list reversed, so the decoder
     * listed last is tried first. Other MIME types keep the default order.
     */
    @Throws(MediaCodecUtil.DecoderQueryException::class)
    private fun getFilteredDecoderInfos(
        mimeType: String,
        requiresSecureDecoder: Boolean,
        requiresTunnelingDecoder: Boolean
    ): List<MediaCodecInfo> {
        var list = MediaCodecSelector.DEFAULT.getDecoderInfos(
            mimeType,
            requiresSecureDecoder,
            requiresTunnelingDecoder
        )
        // A reversed copy is made instead of reversing the list returned by the default selector.
        if (MimeTypes.VIDEO_H264 == mimeType) {
            val copy = ArrayList(list)
            copy.reverse()
            list = copy
        }
        return list
    }

    /**
     * Ad SDK callback; shares handling with onAdBufferingOrProgress.
     */
    override fun pauseLivePlayer(ads: Boolean) {
        pauseLivePlayerForAds(ads)
    }

    /**
     * Run on the Purple view's queue when an ad starts: hides, pauses if playing, blacks out and
     * mutes the view. The VLC variant below does the same.
     */
    private fun hidePurpleAfterPause() {
        purpleVideoView?.let {
            it.hideShowPlayer(true)
            it.visibility = View.GONE
            if (it.isPlaying) it.pause()
            it.setBackgroundColor(Color.BLACK)
            it.disableVolume()
        }
    }

    private fun hideVlcAfterPause() {
        vlcPlayer?.hideShowPlayer(true)
        vlcPlayer?.visibility = View.GONE
        if (vlcPlayer?.isPlaying == true) vlcPlayer?.pause()
        vlcPlayer?.setBackgroundColor(Color.BLACK)
        vlcPlayer?.disableVolume()
    }

    /**
     * Updates the total-time label and stored duration after every playback state change.
     */
    private fun syncDurationAndProgress() {
        binding.txtTotalTime.text = getFormattedTime(exoPlayer!!.duration)
        updateTotalDuration(getFormattedTime(exoPlayer!!.duration), exoPlayer!!.duration, false)
    }

    /**
     * Sets seekbar max to the duration in milliseconds, then starts the 500 ms progress loop for
     * ExoPlayer.
     */
    private fun initDurationUi() {
        if (exoPlayer != null) {
            binding.seekBar.max = exoPlayer!!.duration.toInt()
            binding.txtTotalTime.text = getFormattedTime(exoPlayer!!.duration)
            updateTotalDuration(getFormattedTime(exoPlayer!!.duration), exoPlayer!!.duration, false)

            if (isExoSource()) {
                progressUpdate()
            }
        }
    }

    /**
     * Every 500 ms updates the ExoPlayer seekbar, time label and stored position, and detects the
     * end by text comparison. Not started while paused; any earlier loop is disposed first.
     */
    fun progressUpdate() {
        if (progressDisposable != null) {
            progressDisposable!!.dispose()
            progressDisposable = null
        }
        // Paused playback starts no loop, so the seekbar stays still until the loop is started
        // again.
        if (exoPlayer == null || !exoPlayer!!.playWhenReady) {
            return
        }
        progressDisposable = Observable.interval(500L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                try {
                    if (exoPlayer != null && exoPlayer!!.playWhenReady) {
                        binding.btnPlayPauseExo.setImageResource(R.drawable.ic_pause)
                        binding.seekBar.progress = exoPlayer!!.currentPosition.toInt()
                        binding.txtCurrentTime.text = getFormattedTime(exoPlayer!!.currentPosition)

                        updateCurrentPosition(
                            getFormattedTime(exoPlayer!!.currentPosition),
                            exoPlayer!!.currentPosition,
                            false
                        )

                        val currentTimeString = getFormattedTime(exoPlayer!!.currentPosition)
                        val durationString = getFormattedTime(exoPlayer!!.duration)
                        // End is when the rounded times match. Example: duration 95,400 ms reads
                        // "01:35"; a position of 94,500 ms also rounds to 95 s, so this fires up
                        // to about 900 ms before the true end.
                        if (!durationString.equals("00:00", ignoreCase = true) &&
                            durationString.equals(currentTimeString, ignoreCase = true)
                        ) {
                            progressDisposable?.dispose()
                            if (exoPlayer != null) {
                                // Pauses playback, which also disposes the loop, before moving on.
                                togglePlayPause()
                                // Same next-episode step as playAdjacentEpisode, but without
                                // Switch_Player or the episode plot; a stream that is neither
                                // series nor catch-up just stays paused.
                                if (whatFrom.equals("seriesseasons", ignoreCase = true)) {
                                    currentIndex++
                                    if (episodeList.size > currentIndex) {
                                        val episode = episodeList[currentIndex]
                                        val seriesUrl = episode.series_id ?: ""
                                        var streamId: String? = seriesUrl
                                        val episodeUrl: String?
                                        if (seriesUrl.contains("http")) {
                                            episodeUrl = seriesUrl
                                        } else {
                                            streamId = episode.id
                                            episodeUrl = PurpleSDK.getSeriesEpisodeUrl(
                                                episode.id,
                                                episode.container_extension
                                            )
                                        }
                                        val title = episode.title
                                        collectAndStoreInfo {
                                            val nextModel = PlayerModel()
                                            nextModel.media_name = title
                                            nextModel.media_url = episodeUrl
                                            nextModel.player_name = playerType
                                            val intent = Intent(this, PlayerActivity::class.java)
                                            intent.putExtra("PLAYER_MODEL", nextModel)
                                            intent.putExtra("whatfrom", "seriesseasons")
                                            intent.putExtra("Stream_ids", streamId)
                                            intent.putExtra("position", currentIndex)
                                            startActivity(intent)
                                            finish()
                                        }
                                    } else {
                                        finish()
                                    }
                                } else if (whatFrom.equals("catchup", ignoreCase = true) &&
                                    catchUpList.isNotEmpty()
                                ) {
                                    // Advances through the catch-up list; past the end it only
                                    // finishes.
                                    catchUpPosition++
                                    if (catchUpList.size > catchUpPosition) {
                                        val catchup = catchUpList[catchUpPosition]
                                        val catchupUrl = PurpleSDK.getCatchupUrl(
                                            catchup,
                                            AppPrefs.getBoolean(AppPrefKey.KEY_SETTINGS_IS_XSTREAM_CATCHUP_SERVER)
                                        )
                                        val playerModelNext = PlayerModel(
                                            catchup.programTitle,
                                            catchupUrl,
                                            null,
                                            playerModel?.player_name
                                        )
                                        val intent = Intent(this, PlayerActivity::class.java)
                                        intent.putExtra("PLAYER_MODEL", playerModelNext)
                                        intent.putExtra("whatfrom", "catchup")
                                        intent.putExtra("Stream_ids", catchup.stream_id)
                                        intent.putExtra("catchUpPosition", catchUpPosition)
                                        startActivity(intent)
                                    }
                                    finish()
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }

    /**
     * Shows an ad 5 seconds after the first start of any back end; later calls are ignored.
     */
    private fun scheduleAdsAfterDelay(from: String) {
        if (!playOnScheduled) {
            playOnScheduled = true
            Handler(Looper.getMainLooper()).postDelayed({ showVastAds("playOnVLCOrExo") }, 5000L)
        }
    }

    fun pauseExoPlayer() {
        exoPlayer?.apply {
            playWhenReady = false
        }
    }

    /**
     * Pausing also stops the progress loop and sets the play icon; resuming sets the pause icon.
     * Both keep focus on the play button.
     */
    private fun togglePlayPause() {
        if (exoPlayer!!.playWhenReady) {
            exoPlayer!!.playWhenReady = false
            disposeProgressUpdate()
            binding.btnPlayPauseExo.setImageResource(R.drawable.ic_play)
            binding.btnPlayPauseExo.requestFocus()
        } else if (exoPlayer != null) {
            exoPlayer!!.playWhenReady = true
            binding.btnPlayPauseExo.setImageResource(R.drawable.ic_pause)
            binding.btnPlayPauseExo.requestFocus()
        }
    }

    /**
     * Shows the controls at once, without the fade used by showNavigation, and refreshes the play
     * icon first.
     */
    fun openNavigationControls() {
        if (!navigationVisible) {
            navigationVisible = true
            playPauseIcon()
            binding.clNavigationControlExo.visibility = View.VISIBLE
            binding.txtMediaName.isSelected = true
            binding.includeExoLayout.btnSubtitleTrackExo.visibility = View.VISIBLE
            binding.btnPlayPauseExo.requestFocus()
            binding.rootLayout.requestLayout()
        }
    }

    /**
     * Releases the ExoPlayer and clears the references so a later initExoPlayer builds a new one.
     */
    fun releasePlayer() {
        exoPlayer?.let {
            it.release()
            exoPlayer = null
            mediaSource = null
        }
    }

    private fun disposePlayerDisposable() {
        if (playerDisposable != null) {
            playerDisposable!!.dispose()
            playerDisposable = null
        }
    }

    /**
     * Stops timers and releases every back end and the ad SDK, then clears the references; because
     * of that, the second call that follows finish through onDestroy finds nothing left to
     * release.
     */
    private fun releaseAllPlayers() {
        if (playerDisposable != null) {
            playerDisposable?.dispose()
            playerDisposable = null
        }
        handler.removeCallbacks(controlsHideRunnable)
        aspectHandler.removeCallbacks(aspectHideRunnable)
        vlcPlayer?.release()
        adsTimerDisposable?.dispose()
        purpleVideoView?.release(true)
        releasePlayer()
        progressDisposable?.dispose()
        vastAds?.onDestroy()
        progressDisposable = null
        adsTimerDisposable = null
        vastAds = null
        vlcPlayer = null
        purpleVideoView = null
        exoPlayerView = null
    }

    /**
     * Every exit path, including relaunches for the next item or a switch, releases all players
     * here before the normal finish.
     */
    override fun finish() {
        releaseAllPlayers()
        super.finish()
    }

    /**
     * The binding must exist before initPlayerScreen, which touches views throughout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setRootView(binding.root)
        initPlayerScreen()
    }

    override fun onDestroy() {
        releaseAllPlayers()
        bluePlayer?.onRelease()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        PurpleSDK.getCountly().startEvent(PSEventName.PLAYER.name)
    }

    /**
     * Ends the player analytics event with the stream type and back end. VLC is stopped and reset,
     * ExoPlayer only paused.
     */
    override fun onStop() {
        super.onStop()
        PurpleSDK.getCountly().endPlayerEvent(streamType, playerKind)
        if (vlcPlayer != null) {
            vlcPlayer?.stop()
            vlcPlayer?.reset()
        }
        if (exoPlayer != null) pauseExoPlayer()
        vastAds?.pauseAds()
    }

    /**
     * Resumes Purple and the ads; VLC, if its onResume returns true, seeks 2 seconds before the
     * last stored position, so a stored "60000" resumes at 58,000 ms.
     */
    override fun onResume() {
        super.onResume()
        disposePlayerDisposable()
        purpleVideoView?.resume()
        vastAds?.resumeAds()
        if (vlcPlayer != null && vlcPlayer!!.onResume() && currentPosition.isNotEmpty()) {
            vlcPlayer!!.mMediaPlayer.setTime(currentPosition.toLong() - 2000)
        }
        if (exoPlayerView != null && exoPlayer != null) {
            resumeExoPlayer()
        }
    }

    override fun onAdsApiCall(url: String?) {}

    override fun onAdsLoadedJson(json: String?) {}

    /**
     * Reports the ad load, then shows the ad placeholder over a hidden VLC view.
     */
    override fun onAdLoaded() {
        PurpleSDK.getCountly().sendAdEvent(streamType.nm, adsType, PSStatus.BENLO)
        binding.dummyViewVast.visibility = View.VISIBLE
        vlcPlayer?.visibility = View.GONE
    }

    override fun onNaBenCompletion() {}

    /**
     * Reports the failure and re-arms the ad timer, so another ad is tried at the next interval.
     */
    override fun onAdError(error: String?) {
        PurpleSDK.getCountly().sendAdEvent(streamType.nm, adsType, PSStatus.BENFL)
        scheduleAdsCheck("onAdError-->$error")
    }

    override fun onAdsStatusChanged(status: String?) {
    }

    /**
     * Hides or restores the main player while the ad buffers or plays.
     */
    override fun onAdBufferingOrProgress(buffering: Boolean) {
        pauseLivePlayerForAds(buffering)
        binding.dummyViewVast.visibility = View.GONE
    }

    override fun onAdCompletion() {
        scheduleAdsCheck("onAdCompletion")
    }

    /**
     * Reports the load and starts the 5-second countdown overlay.
     */
    override fun onAdPreLoaded() {
        PurpleSDK.getCountly().sendAdEvent(streamType.nm, adsType, PSStatus.BENLO)
        setupAdsOverlay()
    }

    /**
     * Empty; the back key is handled in onKeyDown instead.
     */
    override fun onBackPressed() {
    }

    override fun onVisibilityChanged(visibility: Int) {}

    /**
     * adShowing true means an ad is buffering or showing: the main player is muted and hidden.
     * adShowing false restores it and hides the ad views and timer.
     */
    fun pauseLivePlayerForAds(adShowing: Boolean) {
        if (!adShowing) {
            binding.adsPlayerView.visibility = View.GONE
            binding.dummyViewVast.visibility = View.GONE
            binding.includeAdsLayout.txtAdsMsg.visibility = View.GONE
            binding.includeAdsLayout.layoutAdsInfo.visibility = View.VISIBLE
            binding.includeAdsLayout.flAdsTimer.visibility = View.GONE
        }
        when {
            isExoSource() -> {
                if (exoPlayer != null) {
                    // ExoPlayer is muted, hidden and paused for an ad and restored afterwards; the
                    // restore also hides the VLC view.
                    exoPlayer!!.volume = if (adShowing) 0f else 1f
                    exoPlayerView!!.visibility = if (adShowing) View.GONE else View.VISIBLE
                    exoPlayer!!.playWhenReady = !adShowing

                    if (!adShowing) {
                        pausedForAd = true
                        vlcPlayer?.visibility = View.GONE
                    }
                }
            }

            isVlcSource() -> {
                if (vlcPlayer != null) {
                    if (adShowing) {
                        // Hiding VLC is posted to the view's queue so it runs after the current
                        // view work.
                        vlcPlayer?.post {
                            hideVlcAfterPause()
                        }
                    } else {
                        pausedForAd = true
                        exoPlayerView?.visibility = View.GONE
                        vlcPlayer?.visibility = View.VISIBLE
                        vlcPlayer?.hideShowPlayer(false)
                        // onResume is called directly here, which also resumes Purple, the ads and
                        // the VLC position seek; the isDestroyed check keeps that from running on
                        // a destroyed activity.
                        if (isDestroyed) return
                        onResume()
                        vlcPlayer?.start()
                        vlcPlayer?.enableVolume()
                    }
                } else pausedForAd = true
                vlcPlayer?.hideControl(7)
            }

            isPurpleSource() -> {
                if (purpleVideoView != null) {
                    if (adShowing) {
                        purpleVideoView?.post {
                            hidePurpleAfterPause()
                        }

                    } else {
                        pausedForAd = true
                        exoPlayerView?.visibility = View.GONE
                        purpleVideoView?.let {
                            it.visibility = View.VISIBLE
                            it.hideShowPlayer(false)
                            it.start()
                            it.enableVolume()
                        }
                    }
                } else pausedForAd = true
                purpleVideoView?.hideControl()
            }
        }
    }

    /**
     * Returns exactly one header: the custom header from settings when both key and value are
     * non-empty (value trimmed), else User-Agent from the model, else a default agent.
     */
    fun buildHeaders(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        if (!StringUtils.isEmpty(appData().settings().onlineHeaderKey) &&
            !StringUtils.isEmpty(appData().settings().onlineHeaderValue)
        ) {
            headers[appData().settings().onlineHeaderKey] = appData().settings().onlineHeaderValue.trim()
        } else if (!StringUtils.isEmpty(playerModel?.user_agent)) {
            headers["User-Agent"] = playerModel?.user_agent?.trim() ?: "sampleplayer"
        } else {
            headers["User-Agent"] = "sampleplayer"
        }
        return headers
    }

    /**
     * Stores positions above zero in milliseconds and counts each new formatted time in a stored
     * play-duration counter.
     */
    private fun updateCurrentPosition(
        currentTimeString: String,
        currentTimeMillis: Long,
        isFromPlayerCallback: Boolean
    ) {
        // Zero and negative positions are ignored, so currentPosition keeps its last real value.
        if (currentTimeMillis > 0L) {
            if (lastProgressText.isNotEmpty()) {
                if (!lastProgressText.equals(currentTimeString, ignoreCase = true)) {
                    lastProgressText = currentTimeString
                    AppPrefs.putInt(
                        AppPrefKey.KEY_VAST_VOD_PLAY_DURATION,
                        AppPrefs.getInt(AppPrefKey.KEY_VAST_VOD_PLAY_DURATION, -1) + 1
                    )
                }
            } else {
                lastProgressText = currentTimeString
                AppPrefs.putInt(
                    AppPrefKey.KEY_VAST_VOD_PLAY_DURATION,
                    AppPrefs.getInt(AppPrefKey.KEY_VAST_VOD_PLAY_DURATION, -1) + 1
                )
            }
            currentPosition = currentTimeMillis.toString()
        }
    }

    /**
     * Positive durations feed both the ad interval and the total length saved to history.
     */
    private fun updateTotalDuration(
        totalDurationString: String,
        totalDurationMillis: Long,
        isFromPlayerCallback: Boolean
    ) {
        if (totalDurationMillis > 0L) {
            adsTotalDuration = totalDurationMillis
            totalLength = totalDurationMillis.toString()
        }
    }

    /**
     * Every key press re-arms the hide timer. Back hides the controls or handles the exit dialog;
     * media keys drive the active back end; during ads the handled keys are consumed without
     * effect.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event!!.action == KeyEvent.ACTION_DOWN) {
            scheduleControlsHide()
            when (keyCode) {
                // Back always returns true, so the system never handles it here.
                KeyEvent.KEYCODE_BACK -> {
                    if (binding.clNavigationControlExo.visibility == View.VISIBLE) {
                        hideNavigation()
                    } else {
                        // A second back press while the dialog shows only closes it; one with a
                        // dialog object that is no longer showing saves history and finishes.
                        if (exitDialog != null && exitDialog!!.isShowing) {
                            exitDialog!!.dismissDialog()
                            exitDialog = null
                            return true
                        }
                        if (exitDialog == null) {
                            exitDialog = AppDialog.Builder()
                                .setTitle(resources.getString(R.string.exit))
                                .setMessage(resources.getString(R.string.exit_message))
                                .setPositiveButton(resources.getString(R.string.exit)) {
                                    exitDialog = null
                                    collectAndStoreInfo(true) {}
                                }
                                .setNegativeButton(resources.getString(R.string.cancel)) {
                                    exitDialog = null
                                }
                                .show(this)
                        } else {
                            // Saves history and finishes without showing the dialog again.
                            collectAndStoreInfo(true) {}
                        }
                    }
                    return true
                }

                // Up, left and right are consumed during ads; otherwise they fall through to the
                // default handling.
                KeyEvent.KEYCODE_DPAD_UP -> {
                    if (isAdsPlaying()) return true
                }

                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    if (isAdsPlaying()) return true
                    if (isVlcSource()) {
                        vlcPlayer!!.playpauseonclick()
                        return true
                    }
                    if (isPurpleSource()) {
                        purpleVideoView!!.playpauseonclick()
                        return true
                    }
                    if (isExoSource()) {
                        togglePlayPause()
                        return true
                    }
                }

                KeyEvent.KEYCODE_MEDIA_REWIND -> {
                    if (isAdsPlaying()) return true
                    if (isVlcSource()) {
                        vlcPlayer?.moveBackward()
                        return true
                    }
                    if (isPurpleSource()) {
                        purpleVideoView?.moveBackward()
                        return true
                    }
                    // Uses contentPosition; media rewind jumps back 10 seconds only when the
                    // duration is not 0.
                    if (isExoSource() && exoPlayerView != null && exoPlayer!!.duration != 0L) {
                        exoPlayer!!.seekTo(exoPlayer!!.contentPosition - seekBackMs)
                        return true
                    }
                }

                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                    if (isAdsPlaying()) return true
                    if (isVlcSource()) {
                        vlcPlayer?.moveForward()
                        return true
                    }
                    if (isPurpleSource()) {
                        purpleVideoView?.moveForward()
                        return true
                    }
                    if (isExoSource() && exoPlayerView != null) {
                        exoPlayer!!.seekTo(exoPlayer!!.contentPosition + seekForwardMs)
                        return true
                    }
                }

                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (isAdsPlaying()) return true
                }

                // Center opens the controls when hidden; when they are visible it falls through so
                // the focused button handles it.
                KeyEvent.KEYCODE_DPAD_CENTER -> {
                    if (isAdsPlaying()) return true
                    if (binding.clNavigationControlExo.visibility != View.VISIBLE) {
                        openNavigationControls()
                        return true
                    }
                }
            }
        }
        // Also the result for key-up events and for keys not handled above.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Pauses every back end and the ads; VLC is stopped and reset here as well as in onStop.
     */
    override fun onPause() {
        super.onPause()
        if (playerDisposable != null) {
            playerDisposable?.dispose()
            playerDisposable = null
        }
        purpleVideoView?.pause()
        if (vlcPlayer != null) {
            vlcPlayer!!.stop()
            vlcPlayer?.reset()
        }

        pauseExoPlayer()
        vastAds?.pauseAds()
    }

    /**
     * Focus moving onto any control keeps the overlay visible for another 10 seconds.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) scheduleControlsHide()
    }

    /**
     * ExoPlayer events: ready starts ads and progress, an end while playing retries the same URL,
     * errors re-prepare, and retries share one counter.
     */
    inner class PlayerListener : Player.Listener {
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            super.onPlayWhenReadyChanged(playWhenReady, reason)
            // Only a play request from the user restarts the retry budget; automatic changes leave
            // it.
            if (playWhenReady && reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST) {
                retryCount = 1
            }
        }

        /**
         * An end while playWhenReady is still true is treated as a dropped stream, and the same URL
         * is prepared again.
         */
        override fun onPlaybackStateChanged(state: Int) {
            super.onPlaybackStateChanged(state)
            AppLogger.d(TAG, "check player event state check: state=$state")
            // Each READY schedules ads (once per activity) and refreshes the duration and progress
            // loop.
            if (state == Player.STATE_READY) {
                scheduleAdsAfterDelay("EXO")
                initDurationUi()
            } else if (state == Player.STATE_ENDED) {
                if (exoPlayer != null && exoPlayer!!.playWhenReady) {
                    exoPlayer?.playWhenReady = false
                    AppLogger.d(TAG, "check player event state check: retry player $retryCount <= $maxRetries")
                    // The same URL gets a new media item and prepare, up to maxRetries times in
                    // total across errors and early ends; after that the error text stays.
                    if (retryCount <= maxRetries) {
                        retryCount++
                        exoPlayerView?.hideController()
                        binding.textError.visibility = View.GONE
                        val uri = Uri.parse(streamUrl)
                        val mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(uri, null))
                        val mediaItemBuilder = MediaItem.Builder()
                        mediaItemBuilder.setUri(uri)
                            .setMediaMetadata(MediaMetadata.Builder().setTitle("tesss").build())
                            .setMimeType(mimeType)
                        exoPlayer?.setMediaItem(mediaItemBuilder.build(), true)
                        exoPlayer?.prepare()
                        exoPlayer?.playWhenReady = true
                    } else {
                        binding.textError.visibility = View.VISIBLE
                        exoPlayerView?.hideController()
                    }
                }
            }
            // Runs after every state change, including idle and buffering.
            syncDurationAndProgress()
        }

        /**
         * Keeps the built-in controller hidden; the activity's own overlay is used instead.
         */
        override fun onIsLoadingChanged(isLoading: Boolean) {
            exoPlayerView?.hideController()
        }

        /**
         * Re-prepares the current item and shows a toast with the attempt number; after maxRetries
         * attempts only the error text shows.
         */
        override fun onPlayerError(error: PlaybackException) {
            error.printStackTrace()
            if (retryCount <= maxRetries) {
                Toast.makeText(
                    this@PlayerActivity,
                    "Please wait we are trying ($retryCount) to play channel",
                    Toast.LENGTH_SHORT
                ).show()
                retryCount++
                exoPlayerView?.hideController()
                binding.textError.visibility = View.GONE
                // prepare keeps the current media item, so the same stream is retried.
                exoPlayer?.prepare()
            } else {
                binding.textError.visibility = View.VISIBLE
                exoPlayerView?.hideController()
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {}
    }
}
