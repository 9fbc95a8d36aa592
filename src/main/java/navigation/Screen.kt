package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import compose.components.form.FormFields
import compose.views.settings.SettingsTabs

/**
 * A screen of the window. [id] keys its saved UI state and tells whether the navigator is already on it;
 * a screen that does not [allowNavigation] is left only by a forced navigation.
 */
sealed class Screen(val allowNavigation: Boolean = true) {
    /**
     * The default is toString(), which for data objects and data classes is the name plus any
     * fields. Plain classes below fix their id, since their toString differs per instance.
     */
    open val id: String get() = toString()

    // the screen's kind is its message id, as the tabs' names are
    open val title: String
        /**
         * Example: Main's title is the translation of "Main".
         */
        @Composable get() = localI18n.current.tr(javaClass.simpleName)

    data object Main : Screen()
    data object KitchenSink : Screen()
    data object Onboarding : Screen(allowNavigation = false)
    data object EndUserAgreement : Screen(allowNavigation = false)
    data object ThirdParty : Screen()

    /**
     * As a plain class two instances are never equal, but the fixed id still marks them as the
     * same screen.
     */
    class TestWhatsNew : Screen() {
        override val id: String get() = "TestWhatsNew"
    }

    class LeftoverIDEDirectories : Screen() {
        override val id: String get() = "LeftoverIDEDirectories"
    }

    // the screen below the third-party list sets the tab and field it shows when the user comes back
    class Settings(
        selectedTab: SettingsTabs? = null,
        highlightedField: FormFields? = null,
        val navigateBackOnLogin: Boolean = false,
    ) : Screen() {
        /**
         * Mutable so the screen can be re-targeted in place. A null argument falls back to the
         * Settings tab and no highlighted field.
         */
        var selectedTab: SettingsTabs = selectedTab ?: SettingsTabs.Settings
        var highlightedField: FormFields = highlightedField ?: FormFields.None
        /**
         * The id ignores tab and field, so every Settings screen shares one id.
         */
        override val id: String get() = "Settings"
    }

    data class InstalledToolSettings(val idAndChannel: ApplicationIdAndChannel, val installedViaLink: Boolean) : Screen() {
        override val title: String
            @Composable get() {
                // Collected as Compose state, so the title follows model changes. It reads
                // model.auto for link installs and model.local otherwise.
                val model = localApplicationManager.current.state.collectAsState().value
                return InstalledToolSettingsTitleName(if (installedViaLink) model.auto else model.local, this)()
            }
    }

    /**
     * The id includes the field, e.g. "AvailableTool(applicationId=x)", so each tool gets its own
     * saved state.
     */
    data class AvailableTool(val applicationId: String) : Screen()

    data class ToolVersions(val applicationId: String, val toolName: String) : Screen() {
        override val title: String
            @Composable get() = toolName
    }

    data class ServiceOverview(val serviceId: String) : Screen()

    data class WhatsNewInInstalledTool(
        val toolVersion: ApplicationManagerModelRemoteFeedItem,
        val applicationIdAndChannel: ApplicationIdAndChannel,
        val isDetected: Boolean,
        val installedViaLink: Boolean,
    ) : Screen() {
        override val title: String
            @Composable get() = toolVersion.nameAndVersion
    }

    data class WhatsNewInAvailableTool(val toolVersion: ApplicationManagerModelRemoteFeedItem, val applicationId: String) : Screen() {
        override val title: String
            @Composable get() = toolVersion.nameAndVersion
    }

    data class WhatsNewInApp(val updateInfo: UpdateInfo) : Screen()

    data class WhatsNewInCurrentApp(val currentFeedItem: RemoteFeedItem) : Screen()

    data class LicenseAgreement(val toolAndItem: ToolAndItem) : Screen()

    data class ProposeInstall(val feedItem: RemoteFeedItem) : Screen()

    data class ProposeEnterpriseConfig(val machineConfig: ToolboxEnterpriseMachineConfigSuggestion) : Screen()

    // shown while a long action runs; it is closed by a forced back
    data class ModalAction(val message: String) : Screen(allowNavigation = false)
}
