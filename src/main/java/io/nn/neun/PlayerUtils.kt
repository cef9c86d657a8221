/*
 * Reads the stored ads setting and builds the media3 data source factory.
 * DefaultDataSource.Factory serves file, asset and content URIs itself and passes HTTP(S) to the
 * wrapped factory. That factory follows redirects between http and https.
 */
package io.nn.neun

import android.content.Context
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource

object PlayerUtils {
    private const val KEY_ADS_CONFIG = "KEY_ADS_CONFIG"

    /** The stored ads configuration; null or empty when no ads are configured. */
    fun adsConfig(): String? = AppPreferences.getStringOrNull(KEY_ADS_CONFIG)

    /** HTTP(S) data source carrying the given user agent, wrapped for local URIs too. */
    fun buildDataSourceFactory(context: Context, userAgent: String?): DataSource.Factory =
        DefaultDataSource.Factory(
            context,
            DefaultHttpDataSource.Factory().setUserAgent(userAgent).setAllowCrossProtocolRedirects(true)
        )
}
