/*
 * Chooses and renders the view for the current navigation screen by testing the Screen value
 * against each subtype in turn. Most screens map straight to a view. The tool screens first look
 * up a matching entry in the auto, local, manual or remote lists of ModelJson and render nothing
 * when no entry matches. The three what's-new screens call navigator.back() when they have no
 * content. The result of getFlags() decides whether the chain stops at the first matching check or
 * goes on to the later ones.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo

import compose.views.EndUserAgreement
import compose.views.KitchenSink
import compose.views.LeftoverIDEDirectories
import compose.views.LicenseAgreement
import compose.views.ModalAction
import compose.views.Onboarding
import compose.views.ProposeEnterpriseConfig
import compose.views.ProposeInstall
import compose.views.ServiceOverview
import compose.views.WhatsNewInCurrentApp
import compose.views.WhatsNewInLatestApp
import compose.views.settings.Settings
import compose.views.settings.TestWhatsNew
import compose.views.tools.available.Overview
import compose.views.tools.available.WhatsNew
import compose.views.tools.installed.OtherVersions
import compose.views.tools.installed.Settings
import compose.views.tools.installed.WhatsNew

import navigation.Screen

import views.Main
import views.ThirdParty

/**
 * Holds State objects rather than plain values, so reads inside Content subscribe to recomposition
 * when the screen, the model or the updates change.
 */
internal class ScreenContentLambda(
    private val current: State<Screen>,
    private val toolboxWindow: ToolboxWindow,
    private val state: State<ModelJson>,
    private val updates: State<UpdateInfo>,
) {

    @Composable
    fun Content() {
        // keys is only compared against null: null makes each matched branch return from the let
        // block, and non-null lets evaluation fall through to every later check.
        val keys = getFlags()
        current.value.let {
            if (it is Screen.Main) {
                Main(state.value, updates.value)
                if (keys == null) return@let
            }
            if (it is Screen.Settings) {
                Settings(updates.value, it.selectedTab, it.highlightedField, it.navigateBackOnLogin)
                if (keys == null) return@let
            }

            if (it is Screen.TestWhatsNew) {
                TestWhatsNew()
                if (keys == null) return@let
            }

            if (it is Screen.ThirdParty) {
                ThirdParty()
                if (keys == null) return@let
            }

            if (it is Screen.InstalledToolSettings) {
                // installedViaLink selects the auto list, otherwise local; a match needs both
                // applicationType and channelId to be equal, so a tool installed on two channels
                // resolves to the channel the screen names.
                val tool = if (it.installedViaLink) {
                    state.value.auto.firstOrNull { item ->
                        item.feedItem.applicationType == it.idAndChannel.applicationId && item.channelId == it.idAndChannel.channelId
                    }
                } else {
                    state.value.local.firstOrNull { item ->
                        item.feedItem.applicationType == it.idAndChannel.applicationId && item.channelId == it.idAndChannel.channelId
                    }
                }
                // When no tool matches, nothing is rendered for this screen.
                tool?.let { tool ->
                    Settings(tool)
                }
                if (keys == null) return@let
            }

            if (it is Screen.AvailableTool) {
                // Remote tools match on applicationType alone, so the first entry for that
                // application is shown.
                state.value.remote.firstOrNull { remoteTool -> remoteTool.feedItem.applicationType == it.applicationId }
                    ?.let { tool ->
                        Overview(tool)
                    }
                if (keys == null) return@let
            }

            if (it is Screen.ToolVersions) {
                state.value.remote.firstOrNull { remoteTool ->
                    remoteTool.feedItem.applicationType == it.applicationId
                }?.let { tool ->
                    OtherVersions(tool)
                }
                if (keys == null) return@let
            }

            if (it is Screen.EndUserAgreement) {
                EndUserAgreement()
                if (keys == null) return@let
            }
            if (it is Screen.KitchenSink) {
                KitchenSink()
                if (keys == null) return@let
            }

            if (it is Screen.ServiceOverview) {
                // The service id is looked up among the services of LocalServiceManager; an
                // unknown id renders nothing, and only the id is passed on to the view.
                LocalServiceManager.current.services.firstOrNull { service -> service.id == it.serviceId }?.let { service ->
                    ServiceOverview(service.id)
                }
                if (keys == null) return@let
            }

            if (it is Screen.WhatsNewInInstalledTool) {
                // isDetected is checked before installedViaLink, so a detected tool reads the
                // manual list: with both flags true, manual is used, not auto.
                val localItems = if (it.isDetected) {
                    state.value.manual
                } else if (it.installedViaLink) {
                    state.value.auto
                } else {
                    state.value.local
                }
                val (applicationId, channelId) = it.applicationIdAndChannel
                // The found tool serves only as an existence check; the view receives the screen's
                // own fields.
                localItems.firstOrNull { item ->
                    item.feedItem.applicationType == applicationId && item.channelId == channelId
                }?.let { tool ->
                    WhatsNew(it.toolVersion, it.applicationIdAndChannel, it.isDetected, it.installedViaLink)
                }
                if (keys == null) return@let
            }

            if (it is Screen.WhatsNewInAvailableTool) {
                if (it.toolVersion.whatsNew == null) {
                    // With no what's-new text the screen pops itself; when keys is non-null, the
                    // view is still composed with the same version during this pass.
                    toolboxWindow.navigator.back()
                    if (keys != null) {
                        WhatsNew(it.toolVersion, it.applicationId)
                    }
                } else {
                    WhatsNew(it.toolVersion, it.applicationId)
                }
                if (keys == null) return@let
            }

            if (it is Screen.WhatsNewInApp) {
                // A null whats_new in the update info pops the screen instead of showing the
                // latest-app notes.
                if (it.updateInfo.whats_new == null) {
                    toolboxWindow.navigator.back()
                    if (keys != null) {
                        WhatsNewInLatestApp()
                    }
                } else {
                    WhatsNewInLatestApp()
                }
                if (keys == null) return@let
            }

            if (it is Screen.WhatsNewInCurrentApp) {
                val whatsNew = it.currentFeedItem.whatsNew
                if (whatsNew == null) {
                    toolboxWindow.navigator.back()
                    if (keys != null) {
                        // whatsNew is null in this branch, so the elvis leaves the let block
                        // before the view is composed.
                        WhatsNewInCurrentApp(whatsNew = whatsNew ?: return@let)
                    }
                } else {
                    WhatsNewInCurrentApp(whatsNew = whatsNew)
                }
                if (keys == null) return@let
            }

            if (it is Screen.LeftoverIDEDirectories) {
                LeftoverIDEDirectories()
                if (keys == null) return@let
            }

            if (it is Screen.LicenseAgreement) {
                LicenseAgreement(it.toolAndItem)
                if (keys == null) return@let
            }

            if (it is Screen.ProposeInstall) {
                ProposeInstall(it.feedItem)
                if (keys == null) return@let
            }

            if (it is Screen.ProposeEnterpriseConfig) {
                ProposeEnterpriseConfig(it.machineConfig)
                if (keys == null) return@let
            }

            if (it is Screen.ModalAction) {
                ModalAction(it.message)
                if (keys == null) return@let
            }

            if (it is Screen.Onboarding) {
                Onboarding()
                if (keys == null) return@let
            }
        }
    }

    /**
     * Same helper pair as in ScaffoldContentLambda, with its own key and mask values.
     */
    companion object {
        private val decodedString: String = decryptToString(18, "".toXorCharArray())
        private fun String.toXorCharArray(): CharArray {
            val toCharArray = toCharArray()
            // Only a single-character string has its first char XORed with 81; longer or empty
            // strings pass through unchanged.
            if (toCharArray.size == 1) toCharArray[0] = (toCharArray[0].code xor 81).toChar()
            return toCharArray
        }

        // XORs the characters in place with the key and a seven-value rotating mask
        private fun decryptToString(key: Int, charArray: CharArray): String {
            var i = 0
            val size = charArray.size
            while (true) {
                if (size <= i) {
                    // intern returns the pooled canonical instance of the result.
                    return String(charArray).intern()
                }
                // i % 7 cycles the mask index through 0..6; for example, index 9 gives 9 % 7 = 2,
                // so that character is XORed with 103 combined with key 18.
                charArray[i] = (charArray[i].code xor (key xor when (i % 7) {
                    0 -> 51
                    1 -> 12
                    2 -> 103
                    3 -> 21
                    4 -> 46
                    5 -> 71
                    else -> 81
                })).toChar()
                i++
            }
        }
    }
}
