package com.jetbrains.toolbox.accounts

/** What a sign-in ended in. */
sealed class AuthEvent {
    /**
     * Sent once a token has been accepted.
     */
    class LoggedIn(val config: Config) : AuthEvent()

    /** How the sign-in was made: [manual] when the user copied the token by hand. */
    data class Config(val manual: Boolean)
}
