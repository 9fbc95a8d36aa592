package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState

import com.jetbrains.toolbox.datamodel.WhatsNew
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalUpdateManager

import components.layout.View

import jewel.Button

import navigation.LocalNavigator
import navigation.Screen

// What is new in the running build of the program.
@Composable
fun WhatsNewInCurrentApp(whatsNew: WhatsNew) {
    View {
        compose.components.WhatsNew(whatsNew)
    }
}

// What is new in the newer build the update offers (the screen's update info), with the button that installs it.
@Composable
fun WhatsNewInLatestApp() {
    // Draws nothing unless the current screen is WhatsNewInApp, and recomposes when the screen
    // changes.
    val screen = LocalNavigator.current.current.collectAsState().value as? Screen.WhatsNewInApp ?: return
    val updateInfo = screen.updateInfo
    val updateManager = LocalUpdateManager.current
    val i18n = LocalI18n.current
    View(
        footerVisible = updateInfo.updateAvailable && !updateInfo.updateRunning,
        footerContent = {
            Button(i18n.tr("/ui/update_available"), { updateManager.updateManually() }, primary = true)
        },
    ) {
        // Without what's-new data the body stays empty, while the footer may still show.
        updateInfo.whats_new?.let { compose.components.WhatsNew(it) }
    }
}
