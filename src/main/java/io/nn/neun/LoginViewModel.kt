/*
 * Holds one LiveData per SDK call and one per navigation signal. Each login method starts its call
 * through request, which runs it off the main thread and stores whatever the SDK returns in that
 * call's LiveData. Results are typed Any? because they may be a success value or an error object,
 * so observers must check the type.
 */
package io.nn.neun

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel

/**
 * Shared by LoginActivity and its user-ID/PIN, register and activation fragments: runs the SDK
 * logins and carries the fragments' navigation signals to the host.
 */
class LoginViewModel : ViewModel() {
    private val _loginResponse = MutableLiveData<Any?>()
    private val _registerResult = MutableLiveData<Any?>()
    private val _loginCompleted = MutableLiveData<Boolean>()
    private val _switchLoginMode = MutableLiveData<Boolean>()
    private val _showLoginScreen = MutableLiveData<Boolean>()
    private val _navigateTo = MutableLiveData<Int>()
    private val _currentStep = MutableLiveData<Int>()

    val loginSuccess = MutableLiveData<Boolean>()
    val verifyDeviceCodeResult = MutableLiveData<Any?>()

    /** Result of a playlist typed in by the user (Xtream, M3U, login without code). */
    val playlistResult = MutableLiveData<Any?>()

    fun getLoginResponse(): LiveData<Any?> = _loginResponse
    fun registerResult(): LiveData<Any?> = _registerResult
    /**
     * These four return the MutableLiveData itself, so fragments can set the navigation and step
     * values that the host activity observes.
     */
    fun getLoginCompleted() = _loginCompleted
    fun getSwitchLoginMode() = _switchLoginMode
    fun showLoginScreen() = _showLoginScreen
    fun getNavigateTo() = _navigateTo
    fun currentStep() = _currentStep

    /**
     * Every call starts a new coroutine; if two calls overlap, the one that finishes last
     * overwrites the result.
     */
    fun loginWithUserIdPin(id: String, pin: String) = request(_loginResponse) { PurpleSDK.loginWithUserIdPin(id, pin) }

    fun registerUser(id: String, pin: String) = request(_registerResult) { PurpleSDK.registerUser(id, pin) }

    fun verifyDeviceCode(code: String, appName: String) =
        request(verifyDeviceCodeResult) { PurpleSDK.loginWithActivationCode(code, appName) }

    fun addPlaylist(connection: ConnectionInfoModel) = request(playlistResult) { PurpleSDK.addConnection(connection) }
}
