/*
 * One vendor account; expired is set once the service rejects its token.
 */
package com.jetbrains.toolbox.accounts

data class JetBrainsAccount(
    val id: String,
    val fullName: String,
    val email: String,
    val expired: Boolean,
)
