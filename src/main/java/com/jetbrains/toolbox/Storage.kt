/*
 * Holds the window's choices as an immutable record with a default for every field, read through
 * lookups that fall back when a domain has no entry.
 */
package com.jetbrains.toolbox

import compose.components.Launcher

// UI state kept between runs; lastShownWhatsNewVersion must stay the 10th property (views/GiftButtonContent.kt)
data class Storage(
    val tab: Tab = Tab.Tools,
    val displayManuallyInstalledTools: Boolean = true,
    val displayAutomaticallyInstalledTools: Boolean = true,
    val displayAvailableTools: Boolean = true,
    val displayProjectLists: Map<String, Boolean> = emptyMap(),
    val spaceLaunchers: Map<String, Launcher> = emptyMap(),
    val spaceOnboardingSuppressed: Set<String> = emptySet(),
    val endUserAgreementAccepted: Boolean = false,
    val onboardingStep: Int = 0,
    val lastShownWhatsNewVersion: String? = null,
) {
    val selectedMainPageTab: Tab get() = tab

    /**
     * Any domain without a stored launcher opens in the browser, so an empty map gives
     * Launcher.Browser everywhere.
     */
    fun spaceLauncher(domain: String): Launcher = spaceLaunchers[domain] ?: Launcher.Browser
    fun isSpaceOnboardingSuppressed(domain: String): Boolean = domain in spaceOnboardingSuppressed
}
