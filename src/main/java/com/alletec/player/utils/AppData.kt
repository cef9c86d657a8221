/*
 * Process-wide singleton through which screens hand state to one another. Each value lives in one
 * private field, and the several alias getters and setters all reach that same field. Stored
 * preferences and the SDK session are copied in by reload and syncAppSettings, and only the
 * companion's pass-throughs write to AppPreferences. Changes reach listeners through Rx subjects,
 * and getTimeUpdates merges the time-format events with a clock text sampled once a second,
 * delivering both on the main thread.
 */
package com.alletec.player.utils

import android.app.Activity
import android.content.Context
import com.alletec.player.models.AppVersionModel
import com.alletec.player.models.HeaderSettingsModel
import com.alletec.player.models.LanguageModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.CatchupShowModel
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.Episodes
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdkmodels.VPN
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import io.nn.neun.AppPreferences
import io.nn.neun.DateTimeUtils
import io.nn.neun.PrefKeys
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

// App-wide state: config, connection, profile, layout, device type, parental lock, event streams.
class AppData private constructor() {
    companion object {
        /**
         * Sentinel pushed through timeEvents; getTimeUpdates merges it into the clock stream, so
         * subscribers must tell it apart from a formatted time.
         */
        const val TIME_FORMAT_CHANGED = "update_time_format_setting"
        private const val INSTALL_REQUEST_CODE = 1001

        /**
         * Built on the first getInstance call; Kotlin's default lazy is synchronized, so only one
         * instance is created, and its init runs reload.
         */
        private val sharedInstance: AppData by lazy { AppData() }

        @JvmStatic
        fun getInstance(): AppData = sharedInstance

        /**
         * Thin pass-throughs to AppPreferences; the defaults here are an empty string, 0 and
         * false.
         */
        fun getString(key: String, def: String = ""): String = AppPreferences.getString(key, def)
        fun putString(key: String, value: String) = AppPreferences.putString(key, value)
        fun getInt(key: String, def: Int = 0): Int = AppPreferences.getInt(key, def)
        fun putInt(key: String, value: Int) = AppPreferences.putInt(key, value)
        fun getBoolean(key: String, def: Boolean = false): Boolean = AppPreferences.getBoolean(key, def)
        fun putBoolean(key: String, value: Boolean) = AppPreferences.putBoolean(key, value)
        fun saveVpn(vpn: VPN) = AppPreferences.saveVpn(vpn)
    }

    /**
     * An empty ConfigModel until setConfig replaces it.
     */
    private var appConfig: ConfigModel = ConfigModel()
    /**
     * Null means connection() falls back to the SDK's current connection.
     */
    private var connectionInfo: ConnectionInfoModel? = null
    private var vpn: VPN = VPN()
    private var layoutCode: String = "L1"
    private var mobileDevice = false
    /**
     * Starts locked; parentalBehaviourSubject below is created with this value, which is why it is
     * declared first.
     */
    private var parentalLocked = true
    private var activity: WeakReference<Activity>? = null
    private var episodeList: ArrayList<Episodes> = ArrayList()
    private var catchups: List<CatchupShowModel> = emptyList()
    private var mediaInfoModel: MediaInfoModel? = null

    /**
     * Replaced by setConfig only when the config carries app_version; otherwise the previous value
     * stays.
     */
    var appVersion: AppVersionModel = AppVersionModel()
    var currentModel: BaseModel? = null
    var dashboardModel: BaseModel?
        get() = currentModel
        set(value) { currentModel = value }

    /**
     * PublishSubjects replay nothing, so a subscriber only sees events sent after it subscribes.
     */
    private val purchaseEvents: Subject<Boolean> = PublishSubject.create()
    private val settingsEvents: Subject<Boolean> = PublishSubject.create()
    private val timeEvents: Subject<String> = PublishSubject.create()
    val favouriteChangeSubject: Subject<BaseModel> = PublishSubject.create()
    /**
     * A BehaviorSubject, so a new subscriber gets the current lock state at once.
     */
    val parentalBehaviourSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(parentalLocked)
    private val headerSettings = HeaderSettingsModel()

    init {
        reload(null)
    }

    // Re-reads the stored device type and layout.
    fun reload(context: Context?) {
        // Only the exact stored text "Mobile" selects the mobile mode; any other value means TV.
        mobileDevice = AppPreferences.getString(PrefKeys.KEY_DEVICE_TYPE) == "Mobile"
        // An empty stored layout leaves the current code untouched.
        AppPreferences.getString(PrefKeys.KEY_USER_SELECTED_LAYOUT).takeIf { it.isNotEmpty() }?.let { layoutCode = it }
    }

    fun attach(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    // Config
    fun config(): ConfigModel = appConfig
    fun getAppConfig(): ConfigModel = appConfig
    fun appSettings(): ConfigModel = appConfig
    fun appConfig(): ConfigModel = appConfig
    fun setConfig(config: ConfigModel) {
        appConfig = config
        config.app_version?.let { appVersion = AppVersionModel(it.version_code, it.version_name.orEmpty(), it.version_url_apk.orEmpty()) }
    }

    // Connection / profile (falls back to the SDK's current connection)
    fun connection(): ConnectionInfoModel =
        connectionInfo ?: PurpleSDK.connection ?: throw IllegalStateException("No connection")
    /**
     * These aliases all go through connection(), so they throw the same IllegalStateException when
     * neither a stored nor an SDK connection exists.
     */
    fun currentConnection(): ConnectionInfoModel = connection()
    fun currentProfile(): ConnectionInfoModel = connection()
    fun connectionInfo(): ConnectionInfoModel = connection()
    fun currentPlaylist(): ConnectionInfoModel = connection()
    fun setConnection(connection: ConnectionInfoModel) {
        connectionInfo = connection
    }
    fun setConnectionInfo(connection: ConnectionInfoModel) = setConnection(connection)
    fun saveConnection(connection: ConnectionInfoModel) = setConnection(connection)

    // A code-login profile carries its account data as JSON in codeLoginData.
    fun isValidProfile(connection: ConnectionInfoModel): Boolean = !connection.codeLoginData.isNullOrEmpty()
    /**
     * Same test as isValidProfile: a non-empty codeLoginData counts as a code login.
     */
    fun isCodeLogin(connection: ConnectionInfoModel): Boolean = isValidProfile(connection)
    /**
     * Unlike connection(), this never throws: with no connection it returns false.
     */
    fun isM3uLogin(): Boolean = (connectionInfo ?: PurpleSDK.connection)?.playlistType == PSPlaylistType.M3U

    fun saveLoginCode(code: String) = AppPreferences.put(PrefKeys.KEY_LOGIN_CODE, code)

    // Forgets the current connection and the content handed between screens.
    fun resetSession() {
        // Config, VPN, layout, device type and parental state survive a reset.
        connectionInfo = null
        currentModel = null
        mediaInfoModel = null
        // A new empty list is assigned rather than the old one cleared, so a list already handed
        // out through episodes() keeps its contents.
        episodeList = ArrayList()
        catchups = emptyList()
    }

    // VPN server in use
    fun vpnServer(): VPN = vpn
    fun connectedVpn(): VPN = vpn
    fun setVpnServer(server: VPN) {
        vpn = server
    }
    fun saveConnectedVpn(server: VPN) = setVpnServer(server)
    fun vpnStatusAction(): String = "com.example.alletec.VPN_STATUS"

    // Layout ("L1", "L2", "L4")
    fun layout(): String = layoutCode
    fun getLayoutCode(): String = layoutCode
    fun setLayout(code: String) {
        // Held in memory only; the next reload replaces it whenever a layout is stored.
        layoutCode = code
    }
    var selectedLayout: String
        get() = layoutCode
        set(value) { layoutCode = value }

    // Device type
    fun isMobileDevice(): Boolean = mobileDevice
    fun setMobileDevice(mobile: Boolean) {
        mobileDevice = mobile
    }
    val isMobileLayout: Boolean get() = mobileDevice
    val isTvMode: Boolean get() = !mobileDevice
    fun isTv(): Boolean = !mobileDevice
    /**
     * isTablet and the compact checks return the mobile flag itself, so they are true exactly when
     * the TV checks are false.
     */
    fun isTablet(): Boolean = mobileDevice
    fun isCompactLayout(): Boolean = mobileDevice
    fun isCompactMode(): Boolean = mobileDevice

    // Build/branding switches of this app
    fun isLiveTvOnly(): Boolean = false
    fun isThemeOn(): Boolean = false
    fun isStyleEnabled(): Boolean = false
    fun isLogoutMode(): Boolean = false
    fun isOptionalViewsHidden(): Boolean = false
    fun isDnsCodeRequired(): Boolean = false
    fun isViben(): Boolean = false
    val showNavigationArrows: Boolean get() = true
    /**
     * The purchase option stays visible until KEY_REMOVE_ADS_PURCHASED is stored as true.
     */
    fun isPurchaseVisible(): Boolean = !AppPreferences.getBoolean(PrefKeys.KEY_REMOVE_ADS_PURCHASED)
    fun requestCode(): Int = INSTALL_REQUEST_CODE
    /**
     * One shared mutable instance, so a change made by any caller is seen by all.
     */
    fun settings(): HeaderSettingsModel = headerSettings

    /**
     * A new list is built on each call, in the declaration order of Languages.Language.
     */
    fun getLanguageList(): List<LanguageModel> =
        Languages.Language.values().map { LanguageModel(it.languageName, it.languageCode) }
    fun languageList(): List<LanguageModel> = getLanguageList()

    // Parental lock
    fun isParentalLocked(): Boolean = parentalLocked
    fun isParentalUnlocked(): Boolean = !parentalLocked
    val isParentalControlEnabled: Boolean get() = parentalLocked
    fun setParentalLocked(locked: Boolean) {
        parentalLocked = locked
        // Emits on every call, even when the state did not change.
        parentalBehaviourSubject.onNext(locked)
    }

    // Content handed to the player / detail screens
    fun selectedModel(): BaseModel? = currentModel
    fun setEpisodes(list: ArrayList<Episodes>) {
        // Stores the caller's list itself, so later changes to it show through episodes().
        episodeList = list
    }
    fun setEpisodeList(list: ArrayList<Episodes>) = setEpisodes(list)
    fun setPlaylist(list: ArrayList<Episodes>) = setEpisodes(list)
    fun episodes(): ArrayList<Episodes> = episodeList
    fun mediaInfo(): MediaInfoModel? = mediaInfoModel
    fun setMediaInfo(info: MediaInfoModel?) {
        mediaInfoModel = info
    }
    fun catchupList(): List<CatchupShowModel> = catchups
    fun setCatchupList(list: List<CatchupShowModel>) {
        catchups = list
    }

    // Events
    fun getPurchaseEvents(): Subject<Boolean> = purchaseEvents
    /**
     * Returns the subject itself; callers emit with onNext, and listeners subscribe to the same
     * object.
     */
    fun settingsChanged(): Subject<Boolean> = settingsEvents
    fun onTimeZoneChanged(changed: Boolean) {
        if (changed) timeEvents.onNext(TIME_FORMAT_CHANGED)
    }
    /**
     * Emits unconditionally, unlike onTimeZoneChanged; updateClockFormat calls it from outside the
     * class.
     */
    internal fun onClockFormatChanged() = timeEvents.onNext(TIME_FORMAT_CHANGED)

    // Emits TIME_FORMAT_CHANGED when format/zone change, else the clock text, on the main thread.
    fun getTimeUpdates(): Observable<String> =
        Observable.merge(
            timeEvents,
            Observable.interval(1, TimeUnit.SECONDS).map { DateTimeUtils.formatTime(System.currentTimeMillis()) }
                .distinctUntilChanged()
        ).observeOn(AndroidSchedulers.mainThread())
}

// Brings the in-memory settings in line with the stored ones and the SDK session.
fun AppData.syncAppSettings() {
    // Order matters: reload runs first, then the SDK connection and config replace the in-memory
    // ones only when the SDK has them, and the VPN is always taken from the stored selection.
    reload(null)
    PurpleSDK.connection?.let { setConnection(it) }
    PurpleSDK.config?.let { setConfig(it) }
    setVpnServer(AppPreferences.selectedVpnServer())
}

// Tells the clock views that the time format changed.
fun updateClockFormat(appData: AppData) = appData.onClockFormatChanged()
