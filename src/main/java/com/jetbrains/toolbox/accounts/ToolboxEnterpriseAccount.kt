/*
 * An enterprise-server account; expired marks an account whose token the server no longer takes.
 */
package com.jetbrains.toolbox.accounts

data class ToolboxEnterpriseAccount(
    val id: String,
    val fullName: String,
    val email: String?,
    val expired: Boolean,
)
