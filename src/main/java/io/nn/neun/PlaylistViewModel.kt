/*
 * Loads saved and soft-deleted connections from the SDK database, runs three kinds of SDK login,
 * and counts stored live channels. Each source has its own LiveData, so an observer can tell which
 * request answered. Login calls go through request, while list loads hand a callback to the
 * database layer.
 */
package io.nn.neun

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdkrequest.PSDbRequest
import com.dorvobex.purplesdk.sdkrequest.getStreamCount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** Saved and deleted playlists, their login, and whether the chosen one already has content stored. */
class PlaylistViewModel : ViewModel(), KoinComponent {
    /**
     * Koin's by inject resolves the request object lazily, on its first use in checkContentCount.
     */
    private val dbRequest: PSDbRequest by inject()
    private val contentCount = MutableLiveData<Int>()
    private val authResult = MutableLiveData<Any?>()
    private val activationResult = MutableLiveData<Any?>()
    private val macLoginResult = MutableLiveData<Any?>()
    private val connections = MutableLiveData<List<ConnectionInfoModel>>()
    private val deletedConnections = MutableLiveData<List<ConnectionInfoModel>>()

    fun getContentCount(): LiveData<Int> = contentCount
    fun getAuthResult(): LiveData<Any?> = authResult
    fun getActivationResult(): LiveData<Any?> = activationResult
    fun getMacLoginResult(): LiveData<Any?> = macLoginResult
    fun getConnections(): LiveData<List<ConnectionInfoModel>> = connections
    fun getDeletedConnections(): LiveData<List<ConnectionInfoModel>> = deletedConnections

    /** Live channels stored for the current playlist (0 = content must be fetched). */
    fun checkContentCount() {
        viewModelScope.launch(Dispatchers.IO) {
            // getStreamCount returns a call that is run with this coroutine scope; the Long count
            // is narrowed with toInt, which keeps only the low 32 bits.
            getStreamCount(PSStreamType.LIVE, dbRequest) { contentCount.value = it.toInt() }.invoke(this)
        }
    }

    /**
     * orEmpty turns a null result into an empty list, so observers never receive null.
     */
    fun loadConnections() = PurpleSDK.getDb().connection().getConnections { connections.value = it.orEmpty() }

    fun loadDeletedConnections() =
        PurpleSDK.getDb().connection().getDeletedConnections { deletedConnections.value = it.orEmpty() }

    fun authenticate(uid: Long) = request(authResult) { PurpleSDK.authenticate(uid) }

    fun loginWithActivationCode(code: String, appName: String) =
        request(activationResult) { PurpleSDK.loginWithActivationCode(code, appName) }

    fun loginWithMacKey(key: String, appName: String) = request(macLoginResult) { PurpleSDK.loginWithMacKey(key, appName) }
}
