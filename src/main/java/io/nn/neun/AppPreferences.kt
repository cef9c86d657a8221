/*
 * Single key/value store over a private SharedPreferences file. Every write goes through put,
 * which picks the typed setter by runtime type; the many alias setters and getters only forward.
 * Reads take the value from sp.all and return the default when the key is missing or holds another
 * type. The store is set by initialize, or lazily from the application instance on first access.
 */
package io.nn.neun

import android.content.Context
import android.content.SharedPreferences
import com.alletec.player.utils.MyApplication
import com.dorvobex.purplesdk.sdkmodels.VPN
import com.google.gson.Gson

// The app's SharedPreferences store (also imported as Prefs, PrefsManager, Preferences, AppPrefs).
object AppPreferences {
    private const val FILE = "app_preferences"
    private var store: SharedPreferences? = null

    /**
     * If initialize was never called, this initializes from the application instance. It throws
     * IllegalStateException only when that instance is null too.
     */
    private val sp: SharedPreferences
        get() = store ?: MyApplication.getInstance()?.let { initialize(it); store }
            ?: error("AppPreferences.initialize(context) not called")

    fun initialize(context: Context) {
        store = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
    }

    /**
     * No conversion happens: a key saved as Int and read with getString returns the default.
     */
    private inline fun <reified T> read(key: String, default: T): T = sp.all[key] as? T ?: default

    fun put(key: String, value: Any?) {
        val e = sp.edit()
        // Types SharedPreferences cannot hold are saved through toString and read back only as
        // strings.
        when (value) {
            // null removes the key, so later reads return their default.
            null -> e.remove(key)
            is String -> e.putString(key, value)
            is Int -> e.putInt(key, value)
            is Long -> e.putLong(key, value)
            is Boolean -> e.putBoolean(key, value)
            is Float -> e.putFloat(key, value)
            else -> e.putString(key, value.toString())
        }
        // apply updates the in-memory map at once and writes to disk later, so a read right after
        // sees the new value.
        e.apply()
    }

    fun setValue(key: String, value: Any?) = put(key, value)
    fun setData(key: String, value: Any?) = put(key, value)
    fun putValue(key: String, value: Any?) = put(key, value)
    fun save(key: String, value: Any?) = put(key, value)
    fun putString(key: String, value: String) = put(key, value)
    fun putInt(key: String, value: Int) = put(key, value)
    fun putLong(key: String, value: Long) = put(key, value)
    fun putBoolean(key: String, value: Boolean) = put(key, value)
    fun setBooleanData(key: String, value: Boolean) = put(key, value)

    fun getString(key: String, default: String = ""): String = read(key, default)
    fun getStringOrNull(key: String): String? = sp.all[key] as? String
    fun getStringData(key: String, default: String): String = getString(key, default)
    fun readString(key: String, default: String): String = getString(key, default)
    fun getInt(key: String, default: Int = 0): Int = read(key, default)
    fun getLong(key: String, default: Long = 0L): Long = read(key, default)
    fun getBoolean(key: String, default: Boolean = false): Boolean = read(key, default)
    fun getBooleanData(key: String, default: Boolean = false): Boolean = getBoolean(key, default)
    fun readBoolean(key: String, default: Boolean): Boolean = getBoolean(key, default)

    /**
     * Removes every key, the saved VPN included.
     */
    fun clear() = sp.edit().clear().apply()

    // The VPN server the user chose (empty VPN when none).
    fun saveVpn(vpn: VPN) = put(PrefKeys.KEY_CONNECTED_VPN, Gson().toJson(vpn))

    /**
     * Gson rebuilds the object from the JSON that saveVpn wrote; a missing key gives a new VPN().
     */
    fun selectedVpnServer(): VPN =
        getStringOrNull(PrefKeys.KEY_CONNECTED_VPN)?.let { Gson().fromJson(it, VPN::class.java) } ?: VPN()
}
