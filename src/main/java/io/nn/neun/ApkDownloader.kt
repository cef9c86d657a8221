/*
 * Streams a file from a URL into app storage on a background thread that init starts, so creating
 * the object starts the download. The loop writes 8 KB chunks and posts a percent to the UI thread
 * only when it changes. At end of stream it posts (100, false) and then the file; any exception
 * posts (0, false) and then onError. cancel sets a flag the loop polls; the loop then stops
 * reading, no final callback is sent and the bytes written so far stay in the file.
 */
package io.nn.neun

import android.app.Activity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads [url] into the app's files folder as [fileName] as soon as it is made; reports
 * percent with isDownloading=true, then (100, false) and the file, or onError on failure.
 */
class ApkDownloader(
    private val activity: Activity,
    url: String,
    fileName: String,
    @Suppress("UNUSED_PARAMETER") mode: Int,
    private val onProgress: (Int, Boolean) -> Unit,
    private val onDone: (File) -> Unit,
    private val onError: () -> Unit,
    @Suppress("UNUSED_PARAMETER") background: Boolean
) {
    /** Splash form: no file name or progress; saves as app_update.apk. */
    constructor(
        activity: Activity, url: String, @Suppress("UNUSED_PARAMETER") option: Boolean, onProgress: ((Int, Boolean) -> Unit)?,
        mode: Int, background: Boolean, onError: () -> Unit, onDone: (File?) -> Unit
    ) : this(activity, url, "app_update.apk", mode, onProgress ?: { _, _ -> }, onDone, onError, background)

    /**
     * Volatile because cancel runs on the caller's thread while the download thread polls the
     * flag.
     */
    @Volatile
    private var cancelled = false

    init {
        Thread { download(url, fileName) }.start()
    }

    fun cancel() {
        cancelled = true
    }

    private fun download(url: String, fileName: String) {
        // Falls back to internal filesDir when getExternalFilesDir returns null, e.g. when shared
        // storage is not available.
        val file = File(activity.getExternalFilesDir(null) ?: activity.filesDir, fileName)
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            // -1 when the server sends no length; percent then stays 0 until the final (100,
            // false).
            val total = conn.contentLengthLong
            conn.inputStream.use { input ->
                file.outputStream().use { out ->
                    val buf = ByteArray(8192)
                    var done = 0L
                    var last = -1
                    while (!cancelled) {
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        done += n
                        // Example: 4,096,000 of 8,192,000 bytes gives 50. The multiply happens in
                        // Long before toInt, so done * 100 cannot overflow an Int.
                        val percent = if (total > 0) (done * 100 / total).toInt() else 0
                        if (percent != last) {
                            last = percent
                            activity.runOnUiThread { onProgress(percent, true) }
                        }
                    }
                }
            }
            conn.disconnect()
            // A cancelled download gets neither the final progress nor onDone.
            if (!cancelled) activity.runOnUiThread { onProgress(100, false); onDone(file) }
        } catch (e: Exception) {
            // Catches connection, read and write failures alike, and also the ClassCastException a
            // non-HTTP URL raises at the cast.
            activity.runOnUiThread { onProgress(0, false); onError() }
        }
    }
}
