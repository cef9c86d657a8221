/*
 * Settings page that times one download from the current playlist's server and shows the rate in
 * megabits per second.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.alletec.player.utils_base.BaseFragment
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import com.example.alletec.R
import io.nn.neun.FragmentSpeedTestBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

/** Network speed test page of the settings screen. */
class Setting_SpeedTestFragment : BaseFragment() {
    private lateinit var binding: FragmentSpeedTestBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSpeedTestBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnStartTest.setOnClickListener { startTest() }
    }

    // Measures the download speed from the current playlist's server (its M3U file, or the Xtream
    // account answer) and shows it in txtSpeed.
    private fun startTest() {
        // The button stays disabled until the result is shown, so a second test cannot start while
        // one is running.
        binding.btnStartTest.isEnabled = false
        binding.txtSpeed.setText(R.string.speed_testing)
        // The view lifecycle scope cancels the job when the view is destroyed, so binding is not
        // touched after that; the block itself runs on the main thread.
        viewLifecycleOwner.lifecycleScope.launch {
            // Any exception thrown while measuring, such as a network error or a malformed URL,
            // becomes null and shows error_occurred.
            val mbps = withContext(Dispatchers.IO) { runCatching { measure() }.getOrNull() }
            binding.txtSpeed.text = if (mbps != null) getString(R.string.speed_result, mbps) else getString(R.string.error_occurred)
            binding.btnStartTest.isEnabled = true
        }
    }

    private fun measure(): Double {
        val playlist = prefs.currentPlaylist()
        val url = if (playlist.playlistType == PSPlaylistType.M3U) playlist.domainUrl
        else "${playlist.domainUrl.trimEnd('/')}/player_api.php?username=${playlist.username}&password=${playlist.password}"
        val start = System.nanoTime()
        val bytes = URL(url).openStream().use { it.readBytes().size }
        // Elapsed time covers connecting as well as reading. Example: 2,500,000 bytes in 2 s give
        // 20,000,000 bits, which is 20 megabits, or 10 Mbps.
        return bytes * 8 / 1e6 / ((System.nanoTime() - start) / 1e9)
    }

    companion object {
        fun newInstance(): Fragment = Setting_SpeedTestFragment()
    }
}
