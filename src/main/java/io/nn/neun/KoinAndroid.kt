package io.nn.neun

import android.content.Context
import org.koin.core.KoinApplication
import org.koin.android.ext.koin.androidContext as koinAndroidContext

// Java-style access to Koin's KoinApplication.androidContext extension.
object KoinAndroid {
    fun androidContext(app: KoinApplication, context: Context): KoinApplication = app.koinAndroidContext(context)
}
