/*
 * Builds the main dropdown menu and a row layout that shows a label with its hotkey hint. MainMenu
 * reads its services from composition locals, picks the account entry from the current account
 * state, assembles a fixed list of entries split by delimiters, and hands that list to Dropdown.
 * Selecting an entry starts a coroutine that builds a MainMenuHandler from the services and calls
 * it with the chosen item.
 */
package views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.localAccountManager
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localApplicationWindow
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localOsIntegration
import com.jetbrains.toolbox.demo.localStatisticsManager
import compose.components.decorations.SecondaryText
import compose.navigation.Hotkey
import jewel.Dropdown
import jewel.DropdownItem
import jewel.unit
import kotlinx.coroutines.launch
import navigation.localNavigator

// decoded string table
private val strings: Array<String> = Array(35) { "" }

@Composable
fun MainMenu() {
    //get references to all the services we want to use
    val jba = localAccountManager.current.jba
    val navigator = localNavigator.current
    val appManager = localApplicationManager.current
    val statisticsManager = localStatisticsManager.current
    val osIntegration = localOsIntegration.current
    val applicationWindow = localApplicationWindow.current
    val i18n = localI18n.current
    // The remembered scope survives recomposition and is cancelled when MainMenu leaves the
    // composition, so handlers launched from clicks stop with the menu.
    val cs = rememberCoroutineScope()

    // collectAsState subscribes to the account flow, so a login or logout recomposes this function
    // and replaces the first menu entry.
    val activeAccount = jba.activeAccount.collectAsState().value
    //depending on whether we have an active user (or not), show a different account item
    val accountDropdownItem = when (activeAccount) {
        //no active account
        null -> DropdownItem(5) { MainMenuAccountDropdownItem1(i18n).run { invoke() } }
        //logged in
        else -> DropdownItem(3) { MainMenuAccountDropdownItem2(activeAccount).run { invoke() } }
    }

    //let's add a few menu items
    val menuItems = listOf(
        accountDropdownItem,
        DropdownItem.Delimiter,
        DropdownItem(1) { MainMenuMenuItems2(i18n).run { invoke() } },
        DropdownItem(7) { MainMenuMenuItems1(i18n).run { invoke() } },
        DropdownItem(i18n.tr(strings[23]), 2),
        DropdownItem(6) { MainMenuMenuItems3(i18n).run { invoke() } },
        DropdownItem.Delimiter,
        DropdownItem(0) { QuitMenuItem(i18n).run { invoke() } }
    )

    // The ripple is unbounded with a radius of 1.5 units, so the press effect can spread past the
    // bounds of the content.
    Dropdown(
        menuItems,
        { item ->
            cs.launch {
                // A new handler is built for each click and receives this same scope, so any work
                // it launches ends with the menu's lifetime.
                MainMenuHandler(cs, jba, navigator, appManager, statisticsManager, applicationWindow, osIntegration)(item)
            }
        },
        indication = ripple(bounded = false, radius = 1.5.unit)
    ) {
        SettingsMenuItem(i18n).Content()
    }
}

/**
 * The function extends RowScope because alignByBaseline and weight are only available inside a
 * Row. Aligning both texts on their baselines keeps them level even when their font sizes differ.
 */
@Composable
fun RowScope.MenuItemWithHotkey(text: String, hotkey: Hotkey) {
    // weight(1.0f) gives the label all leftover width, which pushes the hotkey hint to the row's
    // end.
    Text(text = text, modifier = Modifier.alignByBaseline().weight(1.0f))
    Spacer(modifier = Modifier.width(2.unit))
    SecondaryText(
        text = hotkey.toString(),
        modifier = Modifier.alignByBaseline()
    )
}
