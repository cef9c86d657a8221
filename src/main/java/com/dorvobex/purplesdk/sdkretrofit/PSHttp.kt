/*
 * Builds and runs plain HTTP GET requests. endpoint lets a system property redirect URLs under
 * MAKER_BASE, enc form-encodes query values, and get returns the body as text or throws
 * PSHttpException.
 */
package com.dorvobex.purplesdk.sdkretrofit

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

// An answer other than 200.
class PSHttpException(val code: Int, url: String) : IOException("HTTP $code for $url")

object PSHttp {
    const val MAKER_BASE = "https://endpoint.player.example"

    // Overrides MAKER_BASE for the maker's endpoints (config, portal, analytics).
    const val BASE_URL_PROPERTY = "purplesdk.base.url"

    fun endpoint(url: String): String {
        // Example: a property of "B/" trims to "B", so MAKER_BASE + "/config" becomes "B/config".
        // An unset or empty property, or a URL not under MAKER_BASE, passes through unchanged.
        val base = System.getProperty(BASE_URL_PROPERTY)?.trimEnd('/')
        return if (!base.isNullOrEmpty() && url.startsWith(MAKER_BASE)) base + url.removePrefix(MAKER_BASE) else url
    }

    /**
     * null is encoded as an empty string, and form encoding turns spaces into plus signs.
     */
    fun enc(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")

    // Blocking GET; call it off the main thread.
    fun get(url: String, userAgent: String): String {
        val conn = URL(endpoint(url)).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 15000
            conn.readTimeout = 30000
            conn.setRequestProperty("User-Agent", userAgent)
            // The body is read only after a 200. The finally block disconnects on both the success
            // path and the exception path.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) throw PSHttpException(conn.responseCode, url)
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }
}
