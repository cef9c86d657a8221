/*
 * Sends a code to the SDK login on the IO dispatcher and posts the result on the main thread.
 * submitCode stores the code and mode and resets the retry flag; send reads them back, so
 * retryFetch repeats the same request. Outside code mode a numeric result counts as success: live
 * content is fetched before the result is posted, and the number goes to remainingTime.
 */
package io.nn.neun

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdknums.PSStreamType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Login/DNS code submission, shared by LoginActivity and DnsCodeFragment. */
class DnsCodeViewModel : ViewModel() {
    /** Outside code mode: the accepted code's remaining time in seconds, set after its result. */
    val remainingTime: LiveData<Long> = MutableLiveData()
    val dismissEvent = MutableLiveData<Boolean>()
    val errorState = MutableLiveData<Int>()

    /** Result of the last submit: a PSError or the SDK's success value. */
    val resultData = MutableLiveData<Any?>()
    val dnsCodeData: LiveData<Any?> get() = resultData

    private var lastCode: String? = null
    private var lastCodeMode = false
    /**
     * Allows one retry per submitCode, which resets it.
     */
    private var retried = false

    fun submitCode(isCodeMode: Boolean, code: String) {
        lastCode = code
        lastCodeMode = isCodeMode
        retried = false
        send()
    }

    private fun send() {
        // Nothing to send before the first submitCode.
        val code = lastCode ?: return
        // Read before launch, so a later submitCode does not change a request already running.
        val codeMode = lastCodeMode
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                // Outside code mode the live channels open next: load them first.
                PurpleSDK.loginWithCode(code, codeMode).also { if (!codeMode && it is Number) PurpleSDK.fetchContent(PSStreamType.LIVE) }
            }
            resultData.value = result
            // Example: a result of 3600 sets remainingTime to 3600; a PSError or any other
            // non-number leaves it unchanged.
            if (!codeMode && result is Number) (remainingTime as MutableLiveData).value = result.toLong()
        }
    }

    /** Sends the last code once more; a second failure goes out as a plain refusal (code 1). */
    fun retryFetch() {
        if (retried) {
            // A second retry without a new submitCode posts this error and sends nothing.
            resultData.value = PSError(1)
        } else {
            retried = true
            send()
        }
    }
}
