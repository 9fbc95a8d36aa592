/*
 * Renders the services tab: connected service instances first, then the services not yet
 * connected, plus a disconnect confirmation dialog and a Space sign-in dialog. All visible text
 * comes from the string tables below, which `decodeTable` and `decodeString` unmask once, when the
 * file's top-level values are first initialised. `ServicesList` reads several managers from
 * composition locals and collects their state flows. It derives the connected and available lists
 * from that state. It then delegates each row to `ConnectedDataloreItem` or `ConnectedSpaceItem`,
 * whose menus report clicks back through callbacks. Dialog visibility lives in two
 * `rememberSaveable` states that those callbacks set and clear.
 */
package compose.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIconDefaults
import com.jetbrains.toolbox.accounts.space
import com.jetbrains.toolbox.datamodel.DataloreServiceInstance
import com.jetbrains.toolbox.datamodel.ProjectType
import com.jetbrains.toolbox.datamodel.ServiceInfo
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.demo.localAccountManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localOsIntegration
import com.jetbrains.toolbox.demo.localProjectsManager
import com.jetbrains.toolbox.demo.localServiceManager
import com.jetbrains.toolbox.demo.localStatisticsManager
import com.jetbrains.toolbox.demo.localStorageManager
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.i18n.tra
import components.layout.ScrollableColumn
import compose.components.layout.AccordionSwitch
import compose.components.layout.CollapsibleColumn
import compose.components.layout.ItemMenu
import compose.components.layout.ItemTitle
import compose.components.layout.LargeItem
import compose.components.layout.getTitleIconContent
import compose.jewel.cursor
import jewel.DropdownItem
import jewel.ImageFromDataUrl
import jewel.icons.Icon as JewelIcon
import jewel.icons.icon.ExternalLink
import jewel.icons.icon.Space
import jewel.unit
import kotlinx.coroutines.launch
import navigation.Screen
import navigation.localNavigator

/** One masked block of a string table: its data, the length of its first entry and its key. */
private class MaskedSegment(val data: String, val firstLength: Int, val key: Int)

/** Unmasks a single string; one-char strings are first xored with the last mask step. */
private fun decodeString(key: Int, mask: IntArray, data: String): String {
    /**
     * Each character is xored with `key xor mask[index % 7]`, so the mask must hold at least seven
     * entries. For example, the character at index 9 uses `mask[2]`, because 9 % 7 is 2.
     */
    val chars = data.toCharArray()
    /**
     * A one-character string gets an extra xor with `mask[6]` before the loop. The loop then
     * applies `key xor mask[0]` to it as well.
     */
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor mask[6]).toChar()
    }
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
    }
    /**
     * `intern()` returns the JVM's canonical instance, so equal strings produced by different
     * tables share one object.
     */
    return String(chars).intern()
}

/** Unmasks a table; inside a segment each entry after the first is preceded by its length char. */
@Suppress("UNCHECKED_CAST")
private fun decodeTable(size: Int, mask: IntArray, vararg segments: MaskedSegment): Array<String> {
    // Every slot starts non-null, so the cast at the end holds even if fewer entries than `size`
    // are written. More entries than `size` would throw an index-out-of-bounds exception.
    val table = Array<String?>(size) { "" }
    // `next` is shared across segments, so the entries of a later segment continue right after
    // those of the earlier one.
    var next = 0
    for (segment in segments) {
        var length = segment.firstLength
        var index = 0
        while (true) {
            // `minOf` clamps the end index. A final entry shorter than its stated length is cut at
            // the end of the data instead of throwing.
            table[next++] = decodeString(segment.key, mask, segment.data.substring(index, minOf(index + length, segment.data.length)))
            index += length
            // A segment ends right after an entry, with no trailing length character. For example,
            // with `firstLength` 3 and nine characters of data, the first entry is characters 0–2
            // and character 3 gives the next length. If that length is 5, the next entry is
            // characters 4–8, and index 9 stops the loop.
            if (index >= segment.data.length) {
                break
            }
            // The character's code point, not its digit value, is the length of the following
            // entry.
            length = segment.data[index].code
            index++
        }
    }
    return table as Array<String>
}

/**
 * Each table is a private top-level value built once, from its size, a seven-entry mask and
 * segments that each carry their first entry's length and their key. Callers index it by position,
 * so entry order must not change.
 */
private val servicesListStrings = decodeTable(
    34,
    intArrayOf(62, 25, 120, 67, 90, 77, 103),
    MaskedSegment("", 16, 31),
    MaskedSegment("", 28, 42)
)

/**
 * Built once and passed as `iconContent` to `ItemTitle` in `ConnectedSpaceItem`, which shows the
 * Space icon beside the instance name.
 */
internal val titleSpaceIconContent: Map<String, InlineTextContent> = getTitleIconContent {
    Icon(JewelIcon.Space, contentDescription = null)
}

/**
 * Supplies the available-services group title and every string of the disconnect dialog.
 */
private val servicesContentStrings = decodeTable(
    14,
    intArrayOf(70, 38, 38, 64, 77, 6, 113),
    MaskedSegment("", 50, 74),
    MaskedSegment("", 37, 94)
)

/**
 * Supplies the pattern and placeholder for the Datalore icon's content description.
 */
private val dataloreIconStrings = decodeTable(
    2,
    intArrayOf(16, 22, 117, 88, 74, 49, 115),
    MaskedSegment("", 16, 102)
)

/**
 * Supplies the pattern and placeholder for the Space title description.
 */
private val spaceTitleStrings = decodeTable(
    4,
    intArrayOf(19, 83, 54, 86, 96, 75, 121),
    MaskedSegment("", 15, 19),
    MaskedSegment("", 7, 43)
)

/**
 * Supplies the content description of a Space instance logo.
 */
private val spaceIconStrings = decodeTable(
    8,
    intArrayOf(88, 114, 39, 75, 74, 36, 88),
    MaskedSegment("", 25, 76),
    MaskedSegment("", 50, 32)
)

/**
 * Only entry 1 is read, as the Open item of the generic service menu; entries 141 and 154 onward
 * serve the matching items.
 */
private val serviceMenuOpenStrings = decodeTable(
    3,
    intArrayOf(35, 69, 26, 111, 10, 81, 24),
    MaskedSegment("", 15, 118)
)

private val serviceMenuDisconnectStrings = decodeTable(
    3,
    intArrayOf(74, 62, 39, 127, 98, 124, 91),
    MaskedSegment("", 18, 67)
)

private val serviceMenuActionStrings = decodeTable(
    4,
    intArrayOf(62, 10, 36, 107, 69, 126, 74),
    MaskedSegment("", 5, 29),
    MaskedSegment("", 7, 60)
)

private val spaceMenuOpenStrings = decodeTable(
    3,
    intArrayOf(127, 106, 76, 111, 121, 90, 65),
    MaskedSegment("", 15, 5)
)

private val spaceMenuDisconnectStrings = decodeTable(
    3,
    intArrayOf(42, 81, 43, 49, 70, 92, 55),
    MaskedSegment("", 15, 48)
)

private val spaceMenuActionStrings = decodeTable(
    7,
    intArrayOf(88, 87, 110, 103, 116, 25, 2),
    MaskedSegment("", 2, 99),
    MaskedSegment("", 7, 66)
)

/**
 * `filter` narrows only the connected instances; available services are listed unfiltered.
 * `onBrowseSpaceProjectsRequest` receives the domain of the Space instance whose projects should
 * be browsed.
 */
@Composable
fun ServicesList(
    filter: String = "",
    onBrowseSpaceProjectsRequest: (String) -> Unit = {}
) {
    val statisticsManager = localStatisticsManager.current
    val serviceManager = localServiceManager.current
    val storageManager = localStorageManager.current
    val projectsManager = localProjectsManager.current
    val osIntegrationManager = localOsIntegration.current
    val navigator = localNavigator.current
    val i18n = localI18n.current
    // This scope is tied to the composition, so work launched here from click handlers is
    // cancelled when the list leaves the screen.
    val localScope = rememberCoroutineScope()

    // Kept only with `remember`, so the group's expansion resets when the UI is recreated, unlike
    // the two dialog states below.
    var expandedState by remember { mutableStateOf(true) }
    // A non-null value shows the disconnect dialog for that instance; `null` hides it.
    var disconnectServiceDialogState by rememberSaveable { mutableStateOf<ServiceInstance?>(null) }
    var connectServiceDialogState by rememberSaveable { mutableStateOf(false) }

    // `collectAsState` recomposes the list whenever storage or the instance list emits a new
    // value.
    val storage by storageManager.storage.collectAsState()
    val serviceInstances by serviceManager.serviceInstances.collectAsState()

    // Computed from all instances, not the filtered list, so the connected group stays expanded
    // even when the filter hides every instance.
    val displayConnectedGroup = serviceInstances.isNotEmpty()
    val provider = localAccountManager.current.space

    val connectedServices = serviceInstances.filter { serviceInstance ->
        serviceInstance.matches(filter)
    }
    // A service counts as available only when no instance has it as its parent, compared by
    // identity (`===`). A service with any connected instance is therefore not offered again.
    val availableServices = serviceManager.services.filter { service ->
        serviceInstances.none { serviceInstance ->
            serviceInstance.parent === service
        }
    }

    // For example, if the filter hides every instance and every service already has an instance,
    // only the empty-state message is shown. The project state below is then not collected.
    if (connectedServices.isEmpty() && availableServices.isEmpty()) {
        NoServicesMessage()
        return
    }

    val projectState by projectsManager.state.collectAsState()
    // Maps each Space domain to whether any project of type Space has that domain in the repo
    // provider of its first VCS entry. Two instances with the same domain collapse into one key
    // with the same value.
    val spaceProjectsAvailabilityByInstanceDomain = connectedServices
        .filterIsInstance<SpaceServiceInstance>()
        .associate { serviceInstance ->
            serviceInstance.domain to projectState.any { entry ->
                entry.project.type == ProjectType.Space &&
                        entry.project.vcsInfo.firstOrNull()?.repoProvider?.domain == serviceInstance.domain
            }
        }

    ScrollableColumn(Modifier.fillMaxSize()) {
        AccordionSwitch(expanded = displayConnectedGroup) {
          Column {
            // Each instance gets its own run callback, which records the launch in statistics
            // before asking the OS integration to open the service.
            connectedServices.forEach { instance ->
                val onRunRequest: (Launcher, UIGenerator) -> Unit = { launcher, generator ->
                    statisticsManager.serviceLaunched(instance, launcher, generator)
                    osIntegrationManager.openService(instance, launcher)
                }
                // Only Datalore and Space instances have rows; any other `ServiceInstance` subtype
                // renders nothing here.
                when (instance) {
                    is DataloreServiceInstance -> ConnectedDataloreItem(
                        instance,
                        onRunRequest,
                        { disconnectServiceDialogState = instance }
                    )

                    is SpaceServiceInstance -> ConnectedSpaceItem(
                        instance,
                        spaceProjectsAvailabilityByInstanceDomain[instance.domain] == true,
                        storage.spaceLauncher(instance.domain),
                        storage.isSpaceOnboardingSuppressed(instance.domain),
                        onRunRequest,
                        { osIntegrationManager.installSpaceApp() },
                        { connectServiceDialogState = true },
                        { disconnectServiceDialogState = instance },
                        { projectsAvailable ->
                            localScope.launch { storageManager.suppressSpaceOnboarding(instance.domain) }
                            // Suppression is launched asynchronously and not awaited; navigation
                            // to the projects happens only when the instance has Space projects.
                            if (projectsAvailable) onBrowseSpaceProjectsRequest(instance.domain)
                        }
                    )
                }
            }
          }
        }

        // The group title toggles `expandedState` on each click.
        if (availableServices.isNotEmpty()) {
            CollapsibleColumn(
                i18n.tr(servicesContentStrings[13]),
                { expandedState = !expandedState },
                expanded = expandedState
            ) {
                availableServices.forEach { service ->
                    val serviceInfo = service.info.collectAsState().value
                    Text(
                        serviceInfo.name,
                        Modifier.clickable {
                            statisticsManager.serviceConnectRequested(serviceInfo.id)
                            // Services that need a login open the Space sign-in dialog instead of
                            // connecting directly. The request is recorded in statistics either
                            // way.
                            if (service.requiresLogin) {
                                connectServiceDialogState = true
                            } else {
                                // Connecting runs in `localScope`, so the click handler returns at
                                // once.
                                localScope.launch { serviceManager.connect(service) }
                            }
                        }
                    )
                }
            }
        }

        // The title, message and confirm label all switch on whether the instance's parent service
        // requires login.
        disconnectServiceDialogState?.let { instance ->
            val title = if (instance.parent.requiresLogin) {
                tra(i18n, servicesContentStrings[10], servicesContentStrings[1] to instance.name)
            } else {
                tra(i18n, servicesContentStrings[5], servicesContentStrings[3] to instance.name)
            }
            val message = if (instance.parent.requiresLogin) i18n.tr(servicesContentStrings[9])
            else i18n.tr(servicesContentStrings[8])
            Dialog(
                message,
                if (instance.parent.requiresLogin) i18n.tr(servicesContentStrings[11]) else i18n.tr(servicesContentStrings[4]),
                {
                    // Disconnect happens first, then statistics, then closing the dialog.
                    serviceManager.disconnect(instance)
                    statisticsManager.serviceDisconnected(instance)
                    disconnectServiceDialogState = null
                },
                title = title,
                dismissButton = i18n.tr(servicesContentStrings[7]),
                onDismissAction = { disconnectServiceDialogState = null }
            )
        }

        // Only the cancel callback is shown closing this dialog; it cancels the provider's sign-in
        // before hiding the dialog.
        if (connectServiceDialogState) {
            SignInToSpaceDialog(
                { statisticsManager.spaceSignInStarted(it) },
                { statisticsManager.spaceSignInFinished(it) },
                {
                    provider.cancelSignIn()
                    connectServiceDialogState = false
                }
            )
        }
    }
}

@Composable
private fun NoServicesMessage() {
    // Bottom padding of `DefaultTabHeight` shifts the centred text up by that amount.
    Column(
        modifier = Modifier.fillMaxSize().padding(bottom = DefaultTabHeight),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val i18n = localI18n.current
        Text(text = i18n.tr(servicesListStrings[26]), style = MaterialTheme.typography.subtitle1)
    }
}

@Composable
internal fun ConnectedDataloreItem(
    instance: DataloreServiceInstance,
    onRunRequest: (Launcher, UIGenerator) -> Unit,
    onDisconnectRequest: () -> Unit
) {
    // Reading `.value` of the collected state recomposes the item when the parent service's info
    // changes.
    val serviceInfo = instance.parent.info.collectAsState().value
    val i18n = localI18n.current

    // A click always opens the instance with `Launcher.Browser` and `UIGenerator.MOUSE`; the
    // description shows the domain with a link icon.
    LargeItem(
        title = { ItemTitle(serviceInfo.name) },
        onClick = { onRunRequest(Launcher.Browser, UIGenerator.MOUSE) },
        icon = { size ->
            ImageFromDataUrl(
                serviceInfo.iconUrl,
                contentDescription = tra(i18n, dataloreIconStrings[0], dataloreIconStrings[1] to serviceInfo.name),
                modifier = Modifier.size(size)
            )
        },
        action = {
            ConnectedServiceMenu(
                serviceInfo,
                onRunRequest,
                onDisconnectRequest
            )
        },
        description = {
            TextWithLinkIcon(instance.domain)
        }
    )
}

/**
 * Clicking the row runs the stored principal launcher. The project browse callback is passed to
 * the onboarding callout and the menu through two wrapper lambdas.
 */
@Composable
internal fun ConnectedSpaceItem(
    instance: SpaceServiceInstance,
    projectsAvailable: Boolean,
    principalLauncher: Launcher,
    suppressOnboarding: Boolean,
    onRunRequest: (Launcher, UIGenerator) -> Unit,
    onInstallAppRequest: () -> Unit,
    onAddAnotherInstanceRequest: () -> Unit,
    onDisconnectRequest: () -> Unit,
    onBrowseProjectsRequest: (Boolean) -> Unit
) {
    val i18n = localI18n.current

    LargeItem(
        title = {
            ItemTitle(
                instance.name,
                displayIcon = true,
                description = tra(i18n, spaceTitleStrings[1], spaceTitleStrings[2] to spaceTitleStrings[3]),
                iconDescription = instance.name,
                iconContent = titleSpaceIconContent
            )
        },
        onClick = { onRunRequest(principalLauncher, UIGenerator.MOUSE) },
        icon = { size ->
            val logoUrl = instance.logoUrl
            Box {
                // Without a logo, an `Avatar` built from the name and seeded with the instance URL
                // takes its place at the same size.
                if (logoUrl == null) {
                    Avatar(instance.name, seed = instance.instanceUrl, size = size)
                } else {
                    ImageFromDataUrl(
                        logoUrl,
                        contentDescription = tra(i18n, spaceIconStrings[0], spaceIconStrings[2] to instance.name),
                        modifier = Modifier.size(size)
                    )
                }
                // onboarding callout for the projects of this instance
                if (!suppressOnboarding) {
                    // The callout is told whether projects exist and whether the principal
                    // launcher is the browser. Once the user acts on it, storage suppresses it for
                    // this domain.
                    SpaceConnectedCallout(
                        projectsAvailable,
                        principalLauncher == Launcher.Browser,
                        ConnectedSpaceBrowseToggleLambda(onBrowseProjectsRequest)
                    )
                }
            }
        },
        action = {
            ConnectedSpaceMenu(
                instance.parent.info.collectAsState().value,
                onRunRequest,
                ConnectedSpaceBrowseCloseLambda(onBrowseProjectsRequest),
                onInstallAppRequest,
                onAddAnotherInstanceRequest,
                onDisconnectRequest
            )
        },
        description = {
            TextWithLinkIcon(instance.domain)
        }
    )
}

/**
 * Appends a table string to `text` and maps another table string, as a tag key, to an
 * external-link icon of two units. The whole text shows a hand cursor.
 */
@Composable
private fun TextWithLinkIcon(text: String) {
    TaggedText(
        text + servicesListStrings[8],
        Modifier.cursor(PointerIconDefaults.Hand),
        inlineIcons = mapOf(
            servicesListStrings[31] to @Composable { _: Modifier ->
                Icon(JewelIcon.ExternalLink, null, Modifier.size(2.unit))
            }
        )
    )
}

/**
 * Item ids are 0, 1 and 3; the delimiter has no id. The click handler maps 0 to opening in the
 * browser, 1 to the service overview screen, and 3 to the disconnect request.
 */
@Composable
private fun ConnectedServiceMenu(
    serviceInfo: ServiceInfo,
    onRunRequest: (Launcher, UIGenerator) -> Unit,
    onDisconnectRequest: () -> Unit
) {
    val navigator = localNavigator.current
    val i18n = localI18n.current

    ItemMenu(
        tra(i18n, servicesListStrings[2], servicesListStrings[25] to serviceInfo.name),
        items = listOf(
            DropdownItem(0, customContent = {
                Text(i18n.tr(serviceMenuOpenStrings[1]))
                Spacer(Modifier.width(0.25.unit))
                Icon(JewelIcon.ExternalLink, null, Modifier.size(2.unit))
            }),
            DropdownItem(i18n.tr(servicesListStrings[28]), 1),
            DropdownItem.Delimiter,
            DropdownItem(3, customContent = {
                Text(i18n.tr(serviceMenuDisconnectStrings[2]), color = MaterialTheme.colors.onError)
            })
        ),
        onItemClick = {
            when (it) {
                // The overview screen is keyed by the service id, not the instance, so every
                // instance of a service reaches the same screen.
                1 -> navigator.navigate(Screen.ServiceOverview(serviceInfo.id))
                0 -> onRunRequest(Launcher.Browser, UIGenerator.MOUSE)
                3 -> onDisconnectRequest()
            }
        }
    )
}

/**
 * Item ids are 0, 1, 2, 3 and 5. They map to opening in the browser, browsing projects, adding
 * another instance, the service overview and disconnecting.
 */
@Composable
private fun ConnectedSpaceMenu(
    serviceInfo: ServiceInfo,
    onRunRequest: (Launcher, UIGenerator) -> Unit,
    onBrowseProjectsRequest: () -> Unit,
    onInstallAppRequest: () -> Unit,
    onAddAnotherInstanceRequest: () -> Unit,
    onDisconnectRequest: () -> Unit
) {
    val navigator = localNavigator.current
    val i18n = localI18n.current
    ItemMenu(
        tra(i18n, servicesListStrings[16], servicesListStrings[27] to serviceInfo.name),
        items = listOf(
            DropdownItem(0, customContent = {
                Text(i18n.tr(spaceMenuOpenStrings[1]))
                Spacer(Modifier.width(0.25.unit))
                Icon(JewelIcon.ExternalLink, null, Modifier.size(2.unit))
            }),
            DropdownItem(i18n.tr(servicesListStrings[6]), 1),
            DropdownItem(
                tra(i18n, servicesListStrings[10], servicesListStrings[27] to serviceInfo.name),
                2
            ),
            DropdownItem(i18n.tr(servicesListStrings[5]), 3),
            DropdownItem.Delimiter,
            DropdownItem(5, customContent = {
                Text(i18n.tr(spaceMenuDisconnectStrings[2]), color = MaterialTheme.colors.onError)
            })
        ),
        onItemClick = {
            when (it) {
                // the item ids were hidden (all equal): items are told apart by their index; five items, six actions:
                // which item installed the desktop app is not known, so that action has no item
                1 -> onBrowseProjectsRequest()
                2 -> onAddAnotherInstanceRequest()
                3 -> navigator.navigate(Screen.ServiceOverview(serviceInfo.id))
                // The Open item always uses `Launcher.Browser`, even when the row's principal
                // launcher is a different one.
                0 -> onRunRequest(Launcher.Browser, UIGenerator.MOUSE)
                // Only the disconnect item is drawn in the error colour, and it sits below the
                // delimiter.
                5 -> onDisconnectRequest()
            }
        }
    )
}
