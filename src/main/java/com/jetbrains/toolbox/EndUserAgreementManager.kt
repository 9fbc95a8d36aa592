package com.jetbrains.toolbox

import compose.navigation.Navigator

/** Keeps whether the user accepted the end-user agreement. */
interface EndUserAgreementManager {
    var isAccepted: Boolean

    /**
     * Renamed on the JVM, where it would clash with the setAccepted setter of isAccepted.
     */
    @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("markAccepted")
    fun setAccepted(accepted: Boolean) {
        isAccepted = accepted
    }

    /** Accepts the agreement, keeps the user's choice on statistics and goes on to the main screen. */
    fun accept(settings: SettingsManager, navigator: Navigator, statsAllowed: Boolean)
}
