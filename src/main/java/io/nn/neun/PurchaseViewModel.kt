/*
 * Both MutableLiveData fields are private and exposed only as read-only LiveData, so observers can
 * watch the status text and the restore event but cannot set them.
 */
package io.nn.neun

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Status text and the "restore purchases" event of PurchaseActivity. */
class PurchaseViewModel : ViewModel() {
    private val statusMessage = MutableLiveData<String>()
    private val restorePurchaseEvent = MutableLiveData<Boolean>()

    fun getStatusMessage(): LiveData<String> = statusMessage

    fun getRestorePurchaseEvent(): LiveData<Boolean> = restorePurchaseEvent
}
