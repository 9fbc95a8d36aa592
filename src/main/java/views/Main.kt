/*
 * Renders the main screen as a vertical stack: a header bar with the logo and the MainContent
 * actions, then an optional enterprise row, then a three-tab area for tools, projects and
 * services. Each tab keeps its own search text in saveable state. One shared search field shows
 * and edits the text for whichever tab navigator.mainPageTab names. Tab changes from clicks and
 * from keyboard shortcuts are logged to the statistics logger before the navigator switches tabs.
 * The services tab can hand a chosen space to the projects tab through browseSpaceProjectsState.
 */
package views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.enterprise
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalProjectsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalUpdateManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums

import components.layout.ViewTopSpacer
import compose.components.Loader
import compose.components.ProjectsDetectedCallout
import compose.components.ProjectsList
import compose.components.ServicesList
import compose.components.TabSwitchItem
import compose.components.TabSwitchItemImpl
import compose.components.TabSwitchItemTitleImpl
import compose.components.ToolsList
import compose.components.decorations.focusableOnClick
import compose.jewel.HotkeyTooltip
import compose.navigation.ChangeTabToProjects
import compose.navigation.ChangeTabToServices
import compose.navigation.ChangeTabToTools
import compose.views.settings.components.MainTabs

import jewel.JewelTheme
import jewel.body3
import jewel.unit

import navigation.LocalNavigator
import navigation.getTitle

import unnamed.APP_HORIZONTAL_PADDING
import unnamed.resourcePainter
import unnamed.APP_VERTICAL_PADDING
import unnamed.DisposableShortcutSubscription
import unnamed.HEADER_BACKGROUND

@Composable
fun Main(model: ModelJson, selfUpdates: UpdateInfo) {
    val projectsManager = LocalProjectsManager.current
    val updateManager = LocalUpdateManager.current
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val accountManager = LocalAccountManager.current
    val enterpriseConfigManager = LocalEnterpriseConfigManager.current
    // Collected as State, so a new enterprise config recomposes the screen; a null value hides the
    // whole enterprise row below.
    val machineEnterpriseConfig = enterpriseConfigManager.solidConfig.collectAsState()
    // Passed on as the State object rather than its value, so MainContent reads the current
    // checking flag itself.
    val checkForUpdatesState = LocalApplicationManager.current.checkingForUpdates.collectAsState()
    val projects by projectsManager.state.collectAsState()

    // The three filters are separate so each tab keeps its own search text across tab switches,
    // and rememberSaveable lets them survive state saving.
    var toolFilter by rememberSaveable {
        mutableStateOf(
            TextFieldValue()
        )
    }
    var projectFilter by rememberSaveable {
        mutableStateOf(
            TextFieldValue()
        )
    }
    var serviceFilter by rememberSaveable {
        mutableStateOf(
            TextFieldValue()
        )
    }
    // Not keyed on anything, so the tools list keeps its scroll position while the filter changes.
    val toolsListScrollState = rememberScrollState()

    // the list position is reset whenever the filter text or the number of projects changes
    val projectsListState = rememberSaveable(
        projectFilter.text,
        projects.size,
        saver = LazyListState.Saver,
        ) {
        LazyListState()
    }
    // Remembered once; because the lambda goes through the delegated state, it always sees the
    // current filter, and it skips the write when the text is already empty, avoiding a needless
    // state change.
    val emptyToolFilter: () -> Unit = remember {
        {
            if (toolFilter.text.isNotEmpty()) {
                toolFilter = TextFieldValue("")
            }
        }
    }
    // Set by the services tab to a chosen space and read by ProjectsList; ProjectsList's dismiss
    // callback sets it back to null.
    var browseSpaceProjectsState by remember { mutableStateOf<String?>(null) }
    Column(
        modifier = Modifier.focusableOnClick(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ViewTopSpacer()
        TopAppBar(
            modifier = Modifier.height(6.unit),
            backgroundColor = HEADER_BACKGROUND,
            contentColor = Color.White,
            elevation = 0.unit,
            contentPadding = PaddingValues(bottom = APP_VERTICAL_PADDING)
        ) {
            Row(
                modifier = Modifier.padding(start = APP_HORIZONTAL_PADDING),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    resourcePainter(mainStrings[3]!!, "placeholder/logo.png"), contentDescription = mainStrings[10], modifier = Modifier.size(110.dp, Dp.Unspecified)
                )
            }
            // weight(1f) lets this row take the rest of the bar's width, so Arrangement.End pushes
            // the actions to the right edge.
            Row(
                modifier = Modifier.fillMaxHeight().padding(end = APP_HORIZONTAL_PADDING).weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End
            ) {
                CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.high) {
                    // MainContent returns a composable that is invoked at once, inside the high
                    // content alpha set just above.
                    MainContent(accountManager, selfUpdates, i18n, checkForUpdatesState, updateManager, statisticsManager, navigator)()
                }
            }
        }
        val enterpriseAccountProvider = accountManager.enterprise
        val enterpriseAuthState = enterpriseAccountProvider.authState.collectAsState()
        val activeEnterpriseAccount = enterpriseAccountProvider.activeAccount.collectAsState()
        machineEnterpriseConfig.value?.let { actualConfig ->
            Row(
                modifier = Modifier.background(HEADER_BACKGROUND).fillMaxWidth()
                    .padding(APP_HORIZONTAL_PADDING, 0.unit, APP_HORIZONTAL_PADDING, 1.unit),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End
            ) {
                CompositionLocalProvider(LocalContentColor provides Color.White) {
                    Text(i18n.tr(mainStrings[0]), style = MaterialTheme.typography.body3)
                    Text(" ", style = MaterialTheme.typography.body3)
                    JewelTheme(true) {
                        Text(actualConfig.displayName)
                    }
                    // While the auth state holds any value, a loader is shown in place of the
                    // login link and the expiry warning.
                    if (enterpriseAuthState.value != null) {
                        Spacer(Modifier.width(1.unit))
                        Loader(textStyle = MaterialTheme.typography.body3) {
                        }
                    } else {
                        val activeAccount = activeEnterpriseAccount.value
                        // shown when nobody is logged in or the session has expired
                        if (activeAccount == null || activeAccount.expired) {
                            Spacer(Modifier.width(1.unit))
                            JewelTheme(true) {
                                if (activeAccount == null) {
                                    LoginLinkContent(i18n, accountManager, enterpriseAccountProvider, actualConfig).Content()
                                } else {
                                    EnterpriseWarningContent(actualConfig).Content()
                                }
                            }
                        }
                    }
                }
            }
        }

        // number of tools that have an update available
        var toolUpdatesCount =
            model.local.count { it.defaultUpdate != null } + (model.manual.count { it.defaultUpdate != null })

        // Keyed on Unit, so the three shortcuts are registered once for this composition; each one
        // logs a SHORTCUT-generated switch before changing the tab.
        DisposableShortcutSubscription(Unit) {
            addShortcut(ChangeTabToTools) {
                statisticsManager.logger.log(Fus.Counters.UI.selfTabs, FusEnums.UIAction.SWITCH, FusEnums.UIGenerator.SHORTCUT)
                navigator.changeTab(Tab.Tools)
            }
            addShortcut(ChangeTabToProjects) {
                statisticsManager.logger.log(Fus.Counters.UI.selfTabs, FusEnums.UIAction.SWITCH, FusEnums.UIGenerator.SHORTCUT)
                navigator.changeTab(Tab.Projects)
            }
            addShortcut(ChangeTabToServices) {
                statisticsManager.logger.log(Fus.Counters.UI.selfTabs, FusEnums.UIAction.SWITCH, FusEnums.UIGenerator.SHORTCUT)
                navigator.changeTab(Tab.Services)
            }
        }
        // Any tab other than Tools and Projects uses serviceFilter; the value callback at the end
        // of MainTabs applies the same mapping, so what the field shows and what it edits stay
        // paired.
        val filterSearchTextFieldValue = when (navigator.mainPageTab) {
            Tab.Tools -> toolFilter
            Tab.Projects -> projectFilter
            else -> serviceFilter
        }

        // The list order must match the Tab ordinals, because the selected index is
        // mainPageTab.ordinal and a clicked index is mapped back by ordinal; reordering only one
        // side would select the wrong tab.
        MainTabs(
            listOf<TabSwitchItem>(
                TabSwitchItemTitleImpl(
                    title = Tab.Tools.getTitle(),
                    underTitleText = if (toolUpdatesCount > 0) toolUpdatesCount.toString() else null,
                    hotKeyTooltip = {
                        HotkeyTooltip(
                            i18n.tr(UnnamedConstants.strings[0]), *arrayOf(ChangeTabToTools)
                        )
                    },
                    highlighted = false,
                    scrollable = false,
                    contentPadding = PaddingValues(0.unit)
                ) {
                    ToolsList(
                        model,
                        toolFilter.text,
                        toolsListScrollState,
                        clearFilterSearch = emptyToolFilter,
                        onClearFilter = emptyToolFilter
                    )
                },
                TabSwitchItemImpl(
                    { style ->
                        Text(Tab.Projects.getTitle(), style = style)
                        if (projects.isNotEmpty()) {
                            // Shown whenever the projects state is non-empty, regardless of the
                            // project filter.
                            ProjectsDetectedCallout()
                        }
                    },
                    tooltip = {
                        HotkeyTooltip(
                            i18n.tr(UnnamedConstants.strings[0]), *arrayOf(ChangeTabToProjects)
                        )
                    },
                    scrollable = false, // each list scrolls itself, with the state it is handed
                    contentPadding = PaddingValues()
                ) {
                    // Receives projectsListState, which is rebuilt whenever projectFilter text or
                    // the projects count changes.
                    ProjectsList(
                        projects,
                        projectFilter.text,
                        projectsListState,
                        browseSpaceProjectsState,
                        { browseSpaceProjectsState = null },
                        clearFilterSearch = { projectFilter = TextFieldValue("") }
                    )
                },
                TabSwitchItemImpl(
                    { style ->
                        Text(Tab.Services.getTitle(), style = style)
                    },
                    tooltip = {
                        HotkeyTooltip(
                            i18n.tr(UnnamedConstants.strings[0]), *arrayOf(ChangeTabToServices)
                        )
                    },
                    scrollable = false, // each list scrolls itself, with the state it is handed
                    contentPadding = PaddingValues()
                ) {
                    // The filter is cleared so old search text cannot hide the chosen space's
                    // projects, and clearing it also yields a fresh projects list state; only then
                    // does the tab switch.
                    ServicesList(serviceFilter.text) { space ->
                        browseSpaceProjectsState = space
                        projectFilter = TextFieldValue("")
                        navigator.changeTab(Tab.Projects)
                    }
                }
            ),
            navigator.mainPageTab.ordinal,
            filterSearchTextFieldValue,
            { index, generator ->
                statisticsManager.logger.log(Fus.Counters.UI.selfTabs, FusEnums.UIAction.SWITCH, generator)
                // first throws if no Tab has that ordinal, so MainTabs must only report indices of
                // the items listed above.
                navigator.changeTab(Tab.values().first { it.ordinal == index })
            },
            { value ->
                when (navigator.mainPageTab) {
                    Tab.Tools -> toolFilter = value
                    Tab.Projects -> projectFilter = value
                    else -> serviceFilter = value
                }
            }
        )
    }
}
