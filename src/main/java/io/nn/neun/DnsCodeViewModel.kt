package io.nn.neun

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK

/** Login/DNS code submission, shared by LoginActivity and DnsCodeFragment. */
class DnsCodeViewModel : ViewModel() {
    val remainingTime: LiveData<Long> = MutableLiveData()
    val dismissEvent = MutableLiveData<Boolean>()
    val errorState = MutableLiveData<Int>()

    /** Result of the last submit: a PSError or the SDK's success value. */
    val resultData = MutableLiveData<Any?>()
    val dnsCodeData: LiveData<Any?> get() = resultData

    private var lastCode: String? = null
    private var lastCodeMode = false

    fun submitCode(isCodeMode: Boolean, code: String) {
        lastCode = code
        lastCodeMode = isCodeMode
        request(resultData) { PurpleSDK.loginWithCode(code, isCodeMode) }
    }

    /** Sends the last code again. */
    fun retryFetch() {
        lastCode?.let { submitCode(lastCodeMode, it) }
    }
}
