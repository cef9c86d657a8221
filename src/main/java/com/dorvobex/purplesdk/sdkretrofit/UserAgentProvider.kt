package com.dorvobex.purplesdk.sdkretrofit

import androidx.annotation.Keep

@Keep
class UserAgentProvider {

    /**
     * Holds this default until updateUserAgent replaces it.
     */
    var userAgentCode: String = "mediaclient/1.2.43"

    /**
     * Updates the User Agent code
     * @param newAgent The new User Agent string
     */
    fun updateUserAgent(newAgent: String) {
        userAgentCode = newAgent
    }
}
