/*
 * Sets up process-wide state when the app starts. It stores the instance and a config URL in
 * companion fields, which the static accessors read. It also deletes an old database and, when a
 * flag is missing, wipes the preferences. It then starts the player, ads, Koin and PurpleSDK
 * libraries and copies the SDK's connection and config into AppData. The accessors that use !!
 * throw until onCreate has assigned these fields.
 */
package com.alletec.player.utils

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import com.gms.ads.vsdk.BluePlayer
import com.google.android.gms.ads.MobileAds
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkcore.getPurpleSdkKoinModule
import io.nn.neun.AppModules
import io.nn.neun.AppPreferences
import io.nn.neun.AppStartup
import io.nn.neun.KoinAndroid
import io.nn.neun.KoinStarter
import io.nn.neun.PrefKeys as PrefKey

@Keep
class MyApplication : Application() {
    companion object {
        private var instance: MyApplication? = null
        private var instanceUrl: String? = null
        private const val TAG = "MyApplication"

        @Synchronized
        fun getInstance(): MyApplication? {
            return instance
        }

        @Synchronized
        fun getInstanceUrl(): String? {
            return instanceUrl
        }

        fun getNullableContext(): Context? = getInstance()

        @JvmStatic
        fun getAppContexts(): Context = requireInstance()

        /**
         * Throws NullPointerException if it is called before onCreate has set the URL.
         */
        fun getInstanceUrlOrThrow(): String = getInstanceUrl()!!

        /**
         * Throws if the instance is not set yet. The instance itself is returned only when
         * applicationContext is null.
         */
        fun getSafeAppContext(): Context = getInstance()!!.applicationContext ?: getInstance()!!

        fun requireInstance(): Context = getInstance()!!

        @JvmStatic
        @Keep
        @JvmName("fjaoiigjeusirgn")
        fun fjaoiigjeusirgn(): String =
            "https://endpoint.player.example/player_duplex/rb/v1.json"
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppPreferences.initialize(applicationContext)
        val dbName = "AlleTecDatabase"
        // When this database exists, it is deleted on every start, so nothing stored in it
        // survives a restart.
        val dbExists = databaseList().any { it == dbName }

        if (dbExists) {
            deleteDatabase(dbName)
        }
        // While the flag is unset, all preferences are cleared and the flag is then written, so
        // this wipe runs once. The clear also removes language, device type and consent, so the
        // defaults read below ("en", "TV", true) apply after it.
        if (!AppPreferences.getBooleanData(PrefKey.KEY_IS_SDK)) {
            AppPreferences.clear()

            AppPreferences.setBooleanData(PrefKey.KEY_IS_SDK, true)
        }
        BluePlayer(
            this,
            "YOUR_APP_ID",
            Languages.getPlayerKey()
        )
        // Once this runs, getInstanceUrlOrThrow no longer throws.
        instanceUrl = "https://endpoint.player.example/player_duplex/v1/main.json"

        AppStartup.initialize(this)
        MobileAds.initialize(this) {}
        //initializing the koin
        KoinStarter.startKoin {
            KoinAndroid.androidContext(
                this,
                this@MyApplication
            )
            modules(getPurpleSdkKoinModule(), AppModules.appModule())
        }

        // Fetch the SDK Input Data
        val languageCode = AppPreferences.getStringData(PrefKey.KEY_CURRENT_LANGUAGE_CODE, "en")
        // If the stored code matches no language, the English entry's name is used instead.
        var languageName = Languages.Language.values().find { it.languageCode == languageCode }?.languageName
        if (languageName == null){
            languageName = Languages.Language.LANGUAGE_ENGLISH.languageName
        }
        // A missing value counts as TV, and any stored value other than exactly "TV" counts as not
        // TV.
        val isTv = AppPreferences.getStringData(PrefKey.KEY_DEVICE_TYPE, "TV") == "TV"
        val isUserConsent = AppPreferences.getBooleanData(PrefKey.KEY_USER_CONSENT, true)
        // Initialize the SDK properly
        PurpleSDK.initialize(
            this, isTv,languageName, isUserConsent
        )

        // This runs after PurpleSDK.initialize. A null connection or config leaves the matching
        // AppData value unchanged.
        AppData.getInstance().also { app ->
            PurpleSDK.connection?.let { app.setConnectionInfo(it) }
            PurpleSDK.config?.let { app.setConfig(it) }
        }
    }
}
