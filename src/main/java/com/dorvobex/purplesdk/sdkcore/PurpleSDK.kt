package com.dorvobex.purplesdk.sdkcore

import android.app.Application
import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.room.Room
import com.google.gson.Gson
import com.dorvobex.purplesdk.sdkcountly.PSCountly
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.CatchupShowModel
import com.dorvobex.purplesdk.sdkmodels.CodeModeModel
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkrequest.PSData
import com.dorvobex.purplesdk.sdkrequest.PSDbAccess
import com.dorvobex.purplesdk.sdkrequest.PSDbRequest
import com.dorvobex.purplesdk.sdkretrofit.PSHttp
import com.dorvobex.purplesdk.sdkretrofit.UserAgentProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class PurpleSDK {
    // connection, db and countly exist as both a property and a getX() function; the properties'
    // JVM getters are renamed so the two do not clash.
    companion object {
        private const val TAG = "PurpleSDK"
        private const val PREFS = "purple_sdk"

        internal val psData = PSData()
        internal val userAgentProvider = UserAgentProvider()
        private val countlyFacade = PSCountly()
        private var app: Application? = null
        private var database: PSDatabase? = null
        private var dbAccess: PSDbAccess? = null
        internal var isTv = true
            private set
        internal var language = ""
            private set

        // Runs on app start and must not throw: keeps the context and settings, prepares the
        // database and restores the last used playlist. Network work happens later.
        fun initialize(app: Application, isTv: Boolean, language: String, userConsent: Boolean) {
            this.app = app
            this.isTv = isTv
            this.language = language
            countlyFacade.consent = userConsent
            try {
                val db = database ?: Room.databaseBuilder(app, PSDatabase::class.java, PSDatabase.NAME).build()
                database = db
                psData.current = runBlocking(Dispatchers.IO) { db.connectionDao().current() }
            } catch (e: Exception) {
                Log.e(TAG, "database not ready", e)
            }
        }

        internal fun requireDatabase(): PSDatabase = checkNotNull(database) { "PurpleSDK.initialize was not called" }

        internal val dbRequest: PSDbRequest by lazy { PSDbRequest(requireDatabase(), psData) }

        @get:JvmName("connectionValue")
        val connection: ConnectionInfoModel?
            get() = psData.current

        fun getConnection(): ConnectionInfoModel? = psData.current

        val config: ConfigModel?
            get() = psData.config

        @get:JvmName("dbValue")
        val db: PSDbAccess
            get() = getDb()

        @Synchronized
        fun getDb(): PSDbAccess = dbAccess ?: PSDbAccess(dbRequest).also { dbAccess = it }

        @get:JvmName("countlyValue")
        val countly: PSCountly
            get() = countlyFacade

        fun getCountly(): PSCountly = countlyFacade

        // Loads the maker's config (blocking; call it off the main thread) and keeps it. Returns
        // the ConfigModel, or a PSError when no config URL answered with a config.
        fun loadConfig(): Any {
            var error: Throwable? = null
            for (url in configUrls()) {
                try {
                    val config = Gson().fromJson(PSHttp.get(url, userAgentProvider.userAgentCode), ConfigModel::class.java)
                    if (config != null) {
                        psData.config = config
                        return config
                    }
                } catch (e: Exception) {
                    error = e
                }
            }
            return PSError(2, error)
        }

        // The app names its config URLs through two accessors of its Application class: the main
        // one (companion getInstanceUrl) and the fallback (static fjaoiigjeusirgn).
        private fun configUrls(): List<String> {
            val cls = app?.javaClass ?: return emptyList()
            val main = try {
                val companion = cls.getField("Companion").get(null)
                companion?.javaClass?.getMethod("getInstanceUrl")?.invoke(companion) as String?
            } catch (e: Exception) {
                null
            }
            val fallback = try {
                cls.getMethod("fjaoiigjeusirgn").invoke(null) as String?
            } catch (e: Exception) {
                null
            }
            return listOfNotNull(main, fallback).distinct()
        }

        // Logins against the IPTV server and the maker's portal (blocking). Each returns its
        // result or a PSError.
        fun login(): Any = TODO("log the current connection in")

        fun authenticate(uid: Long): Any = TODO("log the stored connection $uid in")

        fun loginWithCode(code: String, isCodeMode: Boolean): Any = TODO("DNS/login-code login")

        fun loginWithMacKey(deviceKey: String, appName: String): Any = TODO("MAC-key login")

        fun loginWithActivationCode(code: String, appName: String): Any = TODO("activation-code login")

        fun loginWithUserIdPin(id: String, pin: String): Any = TODO("user-ID/PIN login")

        fun registerUser(id: String, pin: String): Any = TODO("user-ID/PIN registration")

        // Login flavours the loaded config allows; none before a config is loaded.
        fun getCodeModeConfigurations(): CodeModeModel =
            psData.config?.let { CodeModeModel(it.universal, it.macKey, it.activateDevice, it.loginCode) } ?: CodeModeModel()

        // Device ID for the portal: the Ethernet/Wi-Fi MAC, or (where Android hides it) one derived
        // from ANDROID_ID; kept so it stays the same.
        fun getMacAddress(): String {
            val prefs = app?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            prefs?.getString("mac", null)?.let { return it }
            val mac = hardwareMac() ?: derivedMac()
            prefs?.edit()?.putString("mac", mac)?.apply()
            return mac
        }

        private fun hardwareMac(): String? {
            for (name in listOf("eth0", "wlan0")) {
                val bytes = try {
                    NetworkInterface.getByName(name)?.hardwareAddress
                } catch (e: Exception) {
                    null
                } ?: continue
                val mac = bytes.joinToString(":") { "%02X".format(it) }
                if (bytes.size == 6 && mac != "02:00:00:00:00:00") return mac
            }
            return null
        }

        private fun derivedMac(): String {
            val id = app?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }
            val hex = (if (id.isNullOrEmpty()) UUID.randomUUID().toString().replace("-", "") else id + "000000000000")
            return hex.take(12).uppercase(Locale.US).chunked(2).joinToString(":")
        }

        private fun requireConnection(): ConnectionInfoModel = psData.connection

        private fun mediaUrl(kind: String, id: String?, ext: String?): String {
            val c = requireConnection()
            val file = if (ext.isNullOrEmpty()) "$id" else "$id.$ext"
            return "${c.domainUrl.trimEnd('/')}/$kind/${c.username}/${c.password}/$file"
        }

        fun getMovieUrl(streamId: String?, ext: String?): String = mediaUrl("movie", streamId, ext)

        fun getSeriesEpisodeUrl(episodeId: String?, ext: String?): String = mediaUrl("series", episodeId, ext)

        // Catch-up of a past programme: the Xtream path style, or the timeshift.php query style.
        fun getCatchupUrl(show: CatchupShowModel, xstreamCatchupServer: Boolean): String {
            val c = requireConnection()
            val base = c.domainUrl.trimEnd('/')
            val start = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(Date(show.start))
            val minutes = ((show.end - show.start) / 60000).coerceAtLeast(1)
            return if (xstreamCatchupServer) {
                "$base/timeshift/${c.username}/${c.password}/$minutes/$start/${show.stream_id}.ts"
            } else {
                "$base/streaming/timeshift.php?username=${c.username}&password=${c.password}" +
                    "&stream=${show.stream_id}&start=$start&duration=$minutes"
            }
        }
    }
}
