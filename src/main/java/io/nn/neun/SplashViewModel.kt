/*
 * Defines request, the helper that the view models here use for SDK calls, and the splash model
 * that calls it for config and login.
 */
package io.nn.neun

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Runs an SDK request off the main thread and posts its result (a value or a PSError) to [target]. */
internal fun <T> ViewModel.request(target: MutableLiveData<T>, call: suspend () -> T) {
    // Launched on viewModelScope's main dispatcher. Only call() moves to IO, and the result is
    // assigned back on main, where setValue is allowed. Clearing the ViewModel cancels the job, so
    // no value is assigned.
    viewModelScope.launch { target.value = withContext(Dispatchers.IO) { call() } }
}

/** Splash: loads the app config and logs the stored connection in. */
class SplashViewModel : ViewModel() {
    private val _authResult = MutableLiveData<Any?>()
    private val _configResult = MutableLiveData<Any?>()

    /** A PSError on failure, anything else on success. */
    fun authResult(): LiveData<Any?> = _authResult

    /** A ConfigModel on success, anything else on failure. */
    fun configResult(): LiveData<Any?> = _configResult

    fun loadConfig() = request(_configResult) { PurpleSDK.loadConfig() }

    fun login() = request(_authResult) { PurpleSDK.login() }
}
