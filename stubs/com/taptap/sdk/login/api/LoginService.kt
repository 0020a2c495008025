// Stand-in for the SDK sign-in service (sign-in is not rebuilt): the signed-in account, if any.
package com.taptap.sdk.login.api

import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.serialization.Serializable

interface LoginService : ServiceManager.Service {
    val currentTapAccount: TapTapAccount?
}

data class TapTapAccount(
    val openId: String,
    val unionId: String,
    val sdkToken: AccessToken,
)

@Serializable
data class AccessToken(val kid: String)

/** The sign-in stand-in: a test or the example signs a player in or out by hand. */
object TapTapLogin : LoginService {
    @Volatile
    override var currentTapAccount: TapTapAccount? = null
        private set

    fun signIn(account: TapTapAccount) {
        currentTapAccount = account
    }

    fun signOut() {
        currentTapAccount = null
    }
}
