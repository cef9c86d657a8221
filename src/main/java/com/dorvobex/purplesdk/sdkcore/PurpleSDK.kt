/*
 * The companion holds the SDK's process-wide state: the Application, the Room database, the
 * current connection and config (both kept in psData), and the analytics facade. initialize must
 * run first, because requireDatabase throws until it has, and every login, fetch and DAO access
 * goes through it. Every login ends in connect, which checks a connection with its server, stores
 * it and makes it current; portal logins first turn the portal's JSON answer into a connection.
 * The URL builders then read the current connection's server and credentials to form stream,
 * movie, episode and catch-up addresses.
 */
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
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdkrequest.PSContent
import com.dorvobex.purplesdk.sdkrequest.PSData
import com.dorvobex.purplesdk.sdkrequest.PSDbAccess
import com.dorvobex.purplesdk.sdkrequest.PSDbRequest
import com.dorvobex.purplesdk.sdkretrofit.PSHttp
import com.dorvobex.purplesdk.sdkretrofit.UserAgentProvider
import com.dorvobex.purplesdk.sdkrequest.toPSError
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.launch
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
        private const val CONFIG = "config"

        /**
         * Shared with dbRequest and the Koin module, so the current connection and config seen
         * there are the same values this companion updates.
         */
        internal val psData = PSData()
        internal val userAgentProvider = UserAgentProvider()
        private val countlyFacade = PSCountly()
        /**
         * Used to reach SharedPreferences and, by reflection, the config URL accessors. While it
         * is null, configUrls returns nothing and preference writes are skipped.
         */
        private var app: Application? = null
        private var database: PSDatabase? = null
        private var dbAccess: PSDbAccess? = null
        internal var isTv = true
            private set
        internal var language = ""
            private set

        // Runs on app start and must not throw: keeps the context and settings, prepares the
        // database and restores the last used playlist and config. Network work happens later.
        fun initialize(app: Application, isTv: Boolean, language: String, userConsent: Boolean) {
            if (this.app !== app) {
                // Another Application (a new process image, e.g. the next test): start afresh.
                database?.close()
                database = null
                psData.current = null
                psData.config = null
            }
            this.app = app
            this.isTv = isTv
            this.language = language
            countlyFacade.consent = userConsent
            try {
                // When the same Application calls initialize again, the existing database is
                // reused, so a second call does not open a second one.
                val db = database ?: Room.databaseBuilder(app, PSDatabase::class.java, PSDatabase.NAME).build()
                database = db
                // The calling thread waits here until the most recently logged-in, undeleted
                // connection is read, or null when there is none.
                psData.current = runBlocking(Dispatchers.IO) { db.connectionDao().current() }
                // The last loaded config, until the next load replaces it.
                psData.config = psData.config ?: app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getString(CONFIG, null)?.let { Gson().fromJson(it, ConfigModel::class.java) }
            } catch (e: Exception) {
                // A failure leaves the later steps undone. If the builder itself threw, database
                // stays null and requireDatabase will keep throwing.
                Log.e(TAG, "database not ready", e)
            }
        }

        /**
         * Throws IllegalStateException, so any path needing the database fails at once with this
         * message before initialize.
         */
        internal fun requireDatabase(): PSDatabase = checkNotNull(database) { "PurpleSDK.initialize was not called" }

        /**
         * Given a lambda rather than the database, so it can be created with the companion before
         * initialize and resolves the database on each use.
         */
        internal val dbRequest = PSDbRequest({ requireDatabase() }, psData)

        /**
         * A new PSContent for each call, carrying the current user-agent code.
         */
        private fun content() = PSContent(requireDatabase(), userAgentProvider.userAgentCode)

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

        // Loads the maker's config (blocking; call it off the main thread) and keeps it, also for the
        // next start (initialize gives it back). Returns the ConfigModel, or a PSError when no config
        // URL answered with a config.
        fun loadConfig(): Any {
            // Only the most recent exception is kept. A URL whose answer parses to null records no
            // error and the loop moves on.
            var error: Throwable? = null
            for (url in configUrls()) {
                try {
                    val json = PSHttp.get(url, userAgentProvider.userAgentCode)
                    val config = Gson().fromJson(json, ConfigModel::class.java)
                    if (config != null) {
                        psData.config = config
                        // The raw JSON is saved, not the parsed model; initialize parses it again
                        // on the next start.
                        app?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()?.putString(CONFIG, json)?.apply()
                        return config
                    }
                } catch (e: Exception) {
                    error = e
                }
            }
            // Example: with two URLs, where the first throws and the second answers with JSON that
            // parses to null, the result is PSError(2) carrying the first exception.
            return PSError(2, error)
        }

        // The app names its config URLs through two accessors of its Application class: the main
        // one (companion getInstanceUrl) and the fallback (static fjaoiigjeusirgn).
        private fun configUrls(): List<String> {
            // Before initialize there is no class to inspect, so loadConfig goes straight to
            // PSError(2, null).
            val cls = app?.javaClass ?: return emptyList()
            val main = try {
                // The static field Companion holds the Kotlin companion instance, and the getter
                // is called on it. A missing member or a non-String result is caught and gives
                // null.
                val companion = cls.getField("Companion").get(null)
                companion?.javaClass?.getMethod("getInstanceUrl")?.invoke(companion) as String?
            } catch (e: Exception) {
                null
            }
            val fallback = try {
                // invoke(null) needs a static method; any lookup, call or cast failure gives null.
                cls.getMethod("fjaoiigjeusirgn").invoke(null) as String?
            } catch (e: Exception) {
                null
            }
            // distinct drops the fallback when it equals the main URL, so the same address is not
            // fetched twice.
            return listOfNotNull(main, fallback).distinct()
        }

        // Logins against the IPTV server and the maker's portal, and content fetches (blocking; call them
        // off the main thread). Each returns its result or a PSError (codes: toPSError, the portal's).

        // Checks c with its server (Xtream user check, or M3U download and parse); when accepted stores
        // it (new when uid is 0) with its account info or playlist content, and makes it current.
        private fun connect(c: ConnectionInfoModel): Any = try {
            val content = content()
            // check returns either a PSError or the server's data for this connection, which
            // storeChecked later writes under the stored uid.
            val checked = content.check(c)
            if (checked is PSError) {
                checked
            } else {
                val dao = requireDatabase().connectionDao()
                // Clearing deleted revives a soft-deleted row, and the new lastLoginAt makes this
                // the row ConnectionDao.current picks on the next start.
                c.deleted = false
                c.lastLoginAt = System.currentTimeMillis()
                // The id returned by the insert becomes uid, so storeChecked and psData.current
                // refer to the stored row.
                c.uid = dao.insert(c)
                content.storeChecked(c.uid, checked)
                psData.current = c
                c
            }
        } catch (e: Exception) {
            // Any exception from checking or storing is turned into a PSError; nothing is rethrown
            // to the caller.
            e.toPSError()
        }

        // Logs the current connection in again; PSError 4 when there is none.
        fun login(): Any = psData.current?.let { connect(it) } ?: PSError(4)

        // Logs the stored connection uid in and makes it current; PSError 4 when it is not stored.
        fun authenticate(uid: Long): Any = requireDatabase().connectionDao().byUid(uid)?.let { connect(it) } ?: PSError(4)

        // A playlist typed by the user (Xtream server + credentials, or an M3U URL).
        fun addConnection(connection: ConnectionInfoModel): Any = connect(connection)

        // Fetches and stores the current connection's content: LIVE, VOD, SERIES or EPG, or everything for null.
        fun fetchContent(type: PSStreamType?): Any = try {
            // Returns true rather than the fetched data; callers read the stored rows through the
            // DAOs afterwards.
            content().fetch(psData.connection, type)
            true
        } catch (e: Exception) {
            e.toPSError()
        }

        // Movie / series details of the current connection, on the main thread; null when unavailable.
        fun getVodInfo(streamId: String, callback: (MediaInfoModel?) -> Unit) =
            onMain({ content().vodInfo(psData.connection, streamId) }, callback)

        fun getSeriesInfo(seriesId: String, callback: (MediaInfoModel?) -> Unit) =
            onMain({ content().seriesInfo(psData.connection, seriesId) }, callback)

        private fun <T> onMain(work: () -> T?, callback: (T?) -> Unit) {
            // work runs on sdkScope's IO dispatcher. An exception there becomes a null result, so
            // a failure still reaches the callback on the main thread.
            sdkScope.launch {
                val result = try { work() } catch (e: Exception) { null }
                launchOnMain { callback(result) }
            }
        }

        // Maker's portal: the answer, or PSError with the portal's code.
        private fun portal(path: String, vararg params: Pair<String, String>): Any = try {
            // Names are written as given and only the values are encoded.
            val query = params.joinToString("&") { "${it.first}=${PSHttp.enc(it.second)}" }
            val r = JsonParser.parseString(PSHttp.get("${PSHttp.MAKER_BASE}/portal/$path?$query", userAgentProvider.userAgentCode)).asJsonObject
            // Example: {"status":false,"code":3} gives PSError(3). An answer with no status or no
            // code falls back to PSError(2).
            if (r.get("status")?.asBoolean == true) r else PSError(r.get("code")?.asInt ?: 2)
        } catch (e: Exception) {
            // A body that is not a JSON object throws here and is mapped by toPSError.
            e.toPSError()
        }

        // Portal login: the connection it names is checked, stored (its row, when already stored) and made
        // current; result(answer, connection).
        private fun portalLogin(path: String, vararg params: Pair<String, String>, result: (JsonObject, ConnectionInfoModel) -> Any): Any {
            val r = portal(path, *params)
            // A PSError from portal is returned unchanged.
            if (r !is JsonObject) return r
            val o = r.getAsJsonObject("connection") ?: return PSError(8)
            // Only JSON primitives are read as strings; objects, arrays and JSON null give null.
            fun str(key: String) = o.get(key)?.takeIf { it.isJsonPrimitive }?.asString
            val c = ConnectionInfoModel().apply {
                domainUrl = str("domainUrl").orEmpty(); username = str("username"); password = str("password")
                playlistName = str("playlistName"); codeLoginData = o.get("codeLoginData")?.toString().orEmpty()
                // An unknown or missing playlistType becomes XSTREAM, while an unknown loginType
                // stays null.
                playlistType = PSPlaylistType.values().firstOrNull { it.name == str("playlistType") } ?: PSPlaylistType.XSTREAM
                loginType = PSLoginType.values().firstOrNull { it.name == str("loginType") }
            }
            // A playlist already stored for this login is updated, not added again.
            c.uid = requireDatabase().connectionDao().find(c.loginType, c.domainUrl, c.username)?.uid ?: 0
            // A refusal by the server comes back from connect and is returned without calling
            // result.
            val done = connect(c)
            return if (done is ConnectionInfoModel) result(r, done) else done
        }

        // Login code: the remaining time (seconds) the portal grants; PSError 3 for an unknown code.
        @Suppress("UNUSED_PARAMETER")
        fun loginWithCode(code: String, isCodeMode: Boolean): Any =
            portalLogin("code", "code" to code) { r, _ -> r.get("remainingTime")?.asLong ?: 0L }

        // MAC address + device key: an Int (the connection uid) once the key is activated; else PSError 3.
        fun loginWithMacKey(deviceKey: String, appName: String): Any =
            portalLogin("mac", "mac" to getMacAddress(), "key" to deviceKey, "app" to appName) { _, c -> c.uid.toInt() }

        // Activation code: the connection; PSError 10 for an unknown code.
        fun loginWithActivationCode(code: String, appName: String): Any =
            portalLogin("activate", "code" to code, "app" to appName) { _, c -> c }

        // User id + PIN: the connection; PSError 1 wrong id/PIN, 8 no playlist.
        fun loginWithUserIdPin(id: String, pin: String): Any = portalLogin("login", "id" to id, "pin" to pin) { _, c -> c }

        // true when registered; PSError 2 when refused.
        fun registerUser(id: String, pin: String): Any = portal("register", "id" to id, "pin" to pin).let { if (it is PSError) it else true }

        // Login flavours the loaded config allows; none before a config is loaded.
        fun getCodeModeConfigurations(): CodeModeModel =
            psData.config?.let { CodeModeModel(it.universal, it.macKey, it.activateDevice, it.loginCode) } ?: CodeModeModel()

        // Device ID for the portal: the Ethernet/Wi-Fi MAC, or (where Android hides it) one derived
        // from ANDROID_ID; kept so it stays the same.
        fun getMacAddress(): String {
            // Cached under "mac" in the SDK preferences. Before initialize there are no
            // preferences, so each call computes the value again, and a random one can differ
            // every time.
            val prefs = app?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            prefs?.getString("mac", null)?.let { return it }
            val mac = hardwareMac() ?: derivedMac()
            prefs?.edit()?.putString("mac", mac)?.apply()
            return mac
        }

        private fun hardwareMac(): String? {
            // eth0 is tried first, so a wired address wins over Wi-Fi when both are readable.
            for (name in listOf("eth0", "wlan0")) {
                val bytes = try {
                    NetworkInterface.getByName(name)?.hardwareAddress
                } catch (e: Exception) {
                    null
                } ?: continue
                // Each byte becomes two uppercase hex digits, joined by colons; for example, the
                // bytes 0, 26, -1 give "00:1A:FF".
                val mac = bytes.joinToString(":") { "%02X".format(it) }
                // Interfaces that report no six-byte address, or the all-zero placeholder Android
                // returns when it hides the address, are skipped.
                if (bytes.size == 6 && mac != "02:00:00:00:00:00") return mac
            }
            return null
        }

        private fun derivedMac(): String {
            val id = app?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }
            // Twelve zeros are appended so a short ANDROID_ID still fills six pairs. Example:
            // "abc" becomes "abc000000000", then "AB:C0:00:00:00:00". Without an id, a random
            // UUID's hex digits are used.
            val hex = (if (id.isNullOrEmpty()) UUID.randomUUID().toString().replace("-", "") else id + "000000000000")
            return hex.take(12).uppercase(Locale.US).chunked(2).joinToString(":")
        }

        private fun requireConnection(): ConnectionInfoModel = psData.connection

        // M3U rows carry their direct URL as id.
        private fun mediaUrl(kind: String, id: String?, ext: String?): String {
            // An id that already starts with "http" is returned as is, and kind and ext are
            // ignored.
            if (id != null && id.startsWith("http")) return id
            val c = requireConnection()
            val file = if (ext.isNullOrEmpty()) "$id" else "$id.$ext"
            return "${c.domainUrl.trimEnd('/')}/$kind/${c.username}/${c.password}/$file"
        }

        fun getLiveUrl(streamId: String?, ext: String? = "ts"): String = mediaUrl("live", streamId, ext)

        fun getMovieUrl(streamId: String?, ext: String?): String = mediaUrl("movie", streamId, ext)

        fun getSeriesEpisodeUrl(episodeId: String?, ext: String?): String = mediaUrl("series", episodeId, ext)

        // Catch-up of a past programme: the Xtream path style, or the timeshift.php query style.
        fun getCatchupUrl(show: CatchupShowModel, xstreamCatchupServer: Boolean): String {
            val c = requireConnection()
            val base = c.domainUrl.trimEnd('/')
            // show.start and show.end are epoch milliseconds, and the start is formatted in the
            // device's default time zone.
            val start = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(Date(show.start))
            // Whole minutes, rounded down and at least 1: a 90-second show gives 1, and a
            // 30-minute show gives 30.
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
