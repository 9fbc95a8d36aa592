package com.jetbrains.toolbox.accounts

import kotlinx.coroutines.flow.StateFlow

/** Signs in to the team-collaboration service. */
interface SpaceAccountProvider {
    /** Not null while a sign-in is running. */
    val authState: StateFlow<Any?>

    fun cancelLogin()

    /**
     * Another name for cancelLogin; both end the running sign-in.
     */
    fun cancelSignIn() = cancelLogin()
}
