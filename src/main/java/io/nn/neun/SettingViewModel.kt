/*
 * Carries settings events between SettingActivity and its fragments and loads a VPN list over
 * HTTP. Events are set with postValue, so any thread may send them. Several posts made before the
 * main thread runs are delivered as the last one.
 */
package io.nn.neun

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvobex.purplesdk.sdkmodels.VPN
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.HttpURLConnection
import java.net.URL

/** Shared by SettingActivity and its fragments (activity scope). */
class SettingViewModel : ViewModel() {
    private val _finishEvent = MutableLiveData<Boolean?>()
    val finishEvent: LiveData<Boolean?> = _finishEvent

    /** 0 set PIN, 1 enter PIN, 2 change PIN, 3 category, 4 select option. */
    private val _parentalControlScreen = MutableLiveData<Int>()
    val parentalControlScreen: LiveData<Int> = _parentalControlScreen

    private val _settingsChangedEvent = MutableLiveData<Boolean>()
    val settingsChangedEvent: LiveData<Boolean> = _settingsChangedEvent

    /** ArrayList<VPN>, or null when the list could not be loaded. */
    private val _vpnList = MutableLiveData<Any?>()
    val vpnList: LiveData<Any?> = _vpnList

    fun finish() = _finishEvent.postValue(true)

    fun openParentalScreen(screen: Int) = _parentalControlScreen.postValue(screen)

    fun settingsChanged() = _settingsChangedEvent.postValue(true)

    fun loadVpnList(url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val list =
                try {
                    // A plain GET; for HTTP error statuses, reading inputStream throws, which ends
                    // in the null result below.
                    val conn = URL(url).openConnection() as HttpURLConnection
                    try {
                        val text = conn.inputStream.bufferedReader().use { it.readText() }
                        // An empty body makes Gson return null, and toList on it throws, so that
                        // case also posts null.
                        ArrayList(Gson().fromJson(text, Array<VPN>::class.java).toList())
                    } finally {
                        // Runs on success and failure alike, releasing the connection after the
                        // body is read.
                        conn.disconnect()
                    }
                } catch (e: Exception) {
                    null
                }
            _vpnList.postValue(list)
        }
    }
}
