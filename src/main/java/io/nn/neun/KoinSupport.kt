/*
 * Koin start-up helpers that Java can call. KoinStarter restarts the global container; KoinAndroid
 * binds the Android context to a KoinApplication.
 */
package io.nn.neun

import android.content.Context
import org.koin.core.KoinApplication
import org.koin.core.context.GlobalContext
import org.koin.dsl.KoinAppDeclaration
import org.koin.android.ext.koin.androidContext as koinAndroidContext

// Starts Koin for the app; a Koin left from an earlier Application instance in the same process
// (e.g. one per test) is stopped first, so the start never fails with "already started".
object KoinStarter {
    fun startKoin(appDeclaration: KoinAppDeclaration): KoinApplication {
        // Does nothing when Koin is not running.
        GlobalContext.stopKoin()
        return GlobalContext.startKoin(appDeclaration)
    }
}

// Java-style access to Koin's KoinApplication.androidContext extension.
object KoinAndroid {
    /**
     * The import is aliased so it does not clash with this method's name.
     */
    fun androidContext(app: KoinApplication, context: Context): KoinApplication = app.koinAndroidContext(context)
}
