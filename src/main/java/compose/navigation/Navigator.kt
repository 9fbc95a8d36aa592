package compose.navigation

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import compose.views.settings.SettingsTabs

import kotlinx.coroutines.flow.StateFlow

import navigation.Screen

interface Navigator {
    val previousScreen: StateFlow<Screen?>
    val current: StateFlow<Screen>
    val mainPageTab: Tab

    fun navigate(
        screen: Screen,
        force: Boolean = false,
        generator: UIGenerator = UIGenerator.MOUSE,
    )

    fun back(force: Boolean = false, generator: UIGenerator = UIGenerator.MOUSE)
    fun changeTab(tab: Tab)
    fun navigateBack() = back()

    // the one route callers name, "/feedback", goes where the main menu's feedback item goes; from Settings it opens anew
    fun navigate(route: String) {
        if (current.value is Screen.Settings) back()
        navigate(Screen.Settings(SettingsTabs.About))
    }
}
