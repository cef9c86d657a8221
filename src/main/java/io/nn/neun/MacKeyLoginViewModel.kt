/*
 * Starts a MAC-key login through request and keeps its result in one LiveData. loginResult exposes
 * it read-only and loginResultData exposes it writable. The finished flag is a separate writable
 * LiveData.
 */
package io.nn.neun

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK

/** MAC + device-key login, shared by LoginActivity and MacKeyLoginFragment. An Int result is success. */
class MacKeyLoginViewModel : ViewModel() {
    private val result = MutableLiveData<Any?>()
    private val finished = MutableLiveData<Boolean>()

    fun loginResult(): LiveData<Any?> = result

    /** The same result, writable so a handled value can be cleared. */
    fun loginResultData() = result

    fun loginFinished() = finished

    /**
     * When calls overlap, whichever result finishes last is the one left in the LiveData.
     */
    fun requestLogin(deviceKey: String, appName: String) = request(result) { PurpleSDK.loginWithMacKey(deviceKey, appName) }
}
