/*
 * Starts the app's screens and shows toasts from one place. Every route goes through the private
 * go helper, which builds an Intent for the reified target class, applies the caller's extras and,
 * when clearTask is set, starts the screen in a fresh task. Some routes first put a model into the
 * AppData singleton, because that model is not put into the intent. The @JvmStatic functions serve
 * Java callers, and the top-level Activity extensions at the end only forward to them under the
 * other names callers use.
 */
package io.nn.neun

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.annotation.StringRes
import com.alletec.player.activities.DashboardActivity
import com.alletec.player.activities.DashboardThemeSelectionActivity
import com.alletec.player.activities.FetchDataActivity
import com.alletec.player.activities.LoginActivity
import com.alletec.player.activities.LoginOptionActivity
import com.alletec.player.activities.PlayerActivity
import com.alletec.player.activities.PlaylistActivity
import com.alletec.player.activities.PurchaseActivity
import com.alletec.player.activities.SeriesDetailActivity
import com.alletec.player.activities.SettingActivity
import com.alletec.player.activities.ShowChannelDetailActivity
import com.alletec.player.activities.ShowDetailActivity
import com.alletec.player.activities.SplashActivity
import com.alletec.player.models.FetchDataModel
import com.alletec.player.models.PlayerModel
import com.alletec.player.utils.AppData
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdknums.PSStreamType

// Same helpers under the other names callers use.
typealias Navigator = ActivityNavigator
/**
 * All three names refer to the same object, so Navigator.x, ActivityExtensions.x and ToastUtils.x
 * call the same function.
 */
typealias ActivityExtensions = ActivityNavigator
typealias ToastUtils = ActivityNavigator

/** Screen navigation and toasts; static-style for Java and `Navigator.x(activity, ...)` callers. */
object ActivityNavigator {
    /**
     * clearTask adds NEW_TASK and CLEAR_TASK, so the started screen replaces the whole back stack;
     * without it the screen is pushed on top of the current one.
     */
    private inline fun <reified T : Activity> Activity.go(clearTask: Boolean = false, extras: Intent.() -> Unit = {}) {
        val i = Intent(this, T::class.java).apply(extras)
        if (clearTask) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)
    }

    /** Header click on the channel screen while its player is active. */
    @JvmStatic
    fun handleActivePlayer(activity: BaseActivity) {
        (activity as? ShowChannelDetailActivity)?.onHeaderClickWhilePlaying()
    }

    @JvmStatic
    fun openStartScreen(activity: Activity, isFromPlaylist: Boolean, isUniversal: Boolean = false, clearTask: Boolean) =
        activity.go<LoginOptionActivity>(clearTask) {
            putExtra("isFromPlaylist", isFromPlaylist); putExtra("isUniversal", isUniversal)
        }

    @JvmStatic
    fun launchPurchaseActivity(activity: Activity, configure: Intent.() -> Unit) = activity.go<PurchaseActivity>(extras = configure)

    @JvmStatic
    fun launchHome(activity: Activity) {
        // CLEAR_TOP with SINGLE_TOP brings an existing dashboard to the front, finishing the
        // screens above it and reusing that instance instead of creating another.
        activity.startActivity(Intent(activity, DashboardActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    @JvmStatic
    fun openSettings(activity: Activity, isFromDashboard: Boolean = false, isFrom: Int = -1) =
        activity.go<SettingActivity> { putExtra("isFromDashboard", isFromDashboard); putExtra("isFrom", isFrom) }

    @JvmStatic
    fun openDashboard(activity: Activity, clearTask: Boolean) = activity.go<DashboardActivity>(clearTask)

    @JvmStatic
    fun openLayoutSelection(activity: Activity) = activity.go<DashboardThemeSelectionActivity>()

    /** After a login: the live channels in a live-only build, the layout choice while none is stored, else the dashboard. */
    @JvmStatic
    fun openLoggedIn(activity: Activity) = when {
        // Order matters: a live-only build goes to the live list even when no layout is stored.
        // Only after that is the stored layout checked, and the fallback dashboard opens in a
        // cleared task.
        AppData.getInstance().isLiveTvOnly() -> openCategories(activity, PSStreamType.LIVE)
        // A stored empty value counts as no layout chosen, the same as the default.
        isUserLayoutSelection() && AppPreferences.readString(PrefKeys.KEY_USER_SELECTED_LAYOUT, "") == "" -> openLayoutSelection(activity)
        else -> openDashboard(activity, true)
    }

    @JvmStatic
    fun openPlaylists(activity: Activity, isFromSetting: Boolean) =
        activity.go<PlaylistActivity> { putExtra("isFromSetting", isFromSetting) }

    @JvmStatic
    fun openLogin(activity: Activity, isFromPlaylist: Boolean, isUniversal: Boolean, type: Int = -1, source: String = "") =
        activity.go<LoginActivity> {
            putExtra("isFromPlaylist", isFromPlaylist); putExtra("isUniversal", isUniversal)
            putExtra("loginType", type); putExtra("source", source)
        }

    /**
     * Same as openLogin, with every argument given.
     */
    @JvmStatic
    fun openLoginScreen(activity: Activity, isFromPlaylist: Boolean, isUniversal: Boolean, type: Int, source: String) =
        openLogin(activity, isFromPlaylist, isUniversal, type, source)

    @JvmStatic
    fun openAddPlaylist(activity: Activity, isFromPlaylist: Boolean, isFromSetting: Boolean) =
        activity.go<LoginOptionActivity> { putExtra("isFromPlaylist", isFromPlaylist); putExtra("isFromSetting", isFromSetting) }

    /**
     * The FetchDataModel travels in the intent, so it must be a type that putExtra accepts.
     */
    @JvmStatic
    fun openFetchData(activity: Activity, model: FetchDataModel, isFromSetting: Boolean) =
        activity.go<FetchDataActivity> { putExtra("FETCH_DATA_MODEL", model); putExtra("isFromSetting", isFromSetting) }

    /** Live channel list (LIVE/CATCHUP) or the movie/series browser for other types. */
    @JvmStatic
    fun openCategories(activity: Activity, type: PSStreamType) {
        // LIVE and CATCHUP both open the channel screen; every other type opens
        // ShowDetailActivity.
        if (type == PSStreamType.LIVE || type == PSStreamType.CATCHUP)
            activity.go<ShowChannelDetailActivity> { putExtra("STREAM_TYPE", type) }
        else activity.go<ShowDetailActivity> { putExtra("STREAM_TYPE", type) }
    }

    @JvmStatic
    fun openLive(activity: Activity, type: PSStreamType, model: BaseModel) {
        // The model goes through AppData.dashboardModel, not the intent, and is set before the
        // start so it is in place when the screen opens. The same holds for the two routes below.
        AppData.getInstance().dashboardModel = model
        activity.go<ShowChannelDetailActivity> { putExtra("STREAM_TYPE", type); putExtra("isFromDashboard", true) }
    }

    @JvmStatic
    fun openCatchup(activity: Activity, type: PSStreamType, model: BaseModel, catchupMode: Int) {
        AppData.getInstance().dashboardModel = model
        activity.go<ShowChannelDetailActivity> {
            putExtra("STREAM_TYPE", type); putExtra("isFromDashboard", true); putExtra("catchupMode", catchupMode)
        }
    }

    @JvmStatic
    fun openOther(activity: Activity, type: PSStreamType, model: BaseModel) {
        AppData.getInstance().dashboardModel = model
        activity.go<ShowDetailActivity> { putExtra("STREAM_TYPE", type); putExtra("isFromDashboard", true) }
    }

    @JvmStatic
    fun openPlayer(activity: Activity, whatFrom: String, model: BaseModel?, playerModel: PlayerModel, streamId: String, position: Int) {
        // The item goes into AppData.currentModel and may be null. The intent carries only the
        // player model, the source tag, the stream id string and the position.
        AppData.getInstance().currentModel = model
        activity.go<PlayerActivity> {
            putExtra("PLAYER_MODEL", playerModel); putExtra("whatfrom", whatFrom)
            putExtra("Stream_ids", streamId); putExtra("position", position)
        }
    }

    @JvmStatic
    fun openSeriesDetails(activity: Activity, seriesId: Int, model: SeriesModel) {
        AppData.getInstance().currentModel = model
        // The numeric id travels as a String under SERIES_ID, and the series model goes through
        // AppData.currentModel.
        activity.go<SeriesDetailActivity> { putExtra("SERIES_ID", seriesId.toString()) }
    }

    /** Starts the app again from the splash screen; closes this task when [finishCurrent]. */
    @JvmStatic
    fun restartApplication(activity: Activity, finishCurrent: Boolean) {
        // The splash screen is started first in a cleared task. finishAffinity then finishes this
        // activity and the ones below it in the same task with the same affinity.
        activity.go<SplashActivity>(true)
        if (finishCurrent) activity.finishAffinity()
    }

    @JvmStatic
    fun showToast(activity: Activity, message: String, duration: Int = Toast.LENGTH_SHORT) =
        Toast.makeText(activity, message, duration).show()

    /**
     * In this overload Toast.makeText resolves the id, so it must be a string resource.
     */
    @JvmStatic
    fun showToast(activity: Activity, @StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) =
        Toast.makeText(activity, resId, duration).show()

    @JvmStatic
    fun showToastRes(activity: Activity, @StringRes resId: Int) = showToast(activity, resId)

    @JvmStatic
    fun showToastMessage(activity: Activity, message: String, duration: Int) = showToast(activity, message, duration)
}

/**
 * These extensions only forward to ActivityNavigator. Several pairs, such as openStreamList and
 * openStream or openHome and openFetchDataScreen, go to the same route.
 */
fun Activity.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) = ActivityNavigator.showToast(this, message, duration)
fun Activity.showToast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) = ActivityNavigator.showToast(this, resId, duration)
fun Activity.makeToast(message: String) = ActivityNavigator.showToast(this, message)
fun Activity.launchPurchaseActivity(configure: Intent.() -> Unit) = ActivityNavigator.launchPurchaseActivity(this, configure)
fun Activity.restartApplication(finishCurrent: Boolean) = ActivityNavigator.restartApplication(this, finishCurrent)
fun Activity.openDashboard(clearTask: Boolean) = ActivityNavigator.openDashboard(this, clearTask)
fun Activity.openLayoutSelection() = ActivityNavigator.openLayoutSelection(this)
fun Activity.openLoggedIn() = ActivityNavigator.openLoggedIn(this)
fun Activity.openPlaylists(isFromSetting: Boolean) = ActivityNavigator.openPlaylists(this, isFromSetting)
/**
 * Uses openLogin's defaults: login type -1 and an empty source.
 */
fun Activity.openLogin(isFromPlaylist: Boolean, isUniversal: Boolean) = ActivityNavigator.openLogin(this, isFromPlaylist, isUniversal)
fun Activity.openCodeLogin(isFromPlaylist: Boolean, isUniversal: Boolean, type: Int, source: String) =
    ActivityNavigator.openLogin(this, isFromPlaylist, isUniversal, type, source)
fun Activity.openStreamList(type: PSStreamType) = ActivityNavigator.openCategories(this, type)
fun Activity.openStream(type: PSStreamType) = ActivityNavigator.openCategories(this, type)
fun Activity.openHome(model: FetchDataModel, isFromSetting: Boolean) = ActivityNavigator.openFetchData(this, model, isFromSetting)
fun Activity.openFetchDataScreen(model: FetchDataModel, isFromSetting: Boolean) = ActivityNavigator.openFetchData(this, model, isFromSetting)
