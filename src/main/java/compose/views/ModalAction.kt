package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.demo.LocalI18n

import components.layout.DefaultViewContentPaddings
import components.layout.ViewTopSpacer

import compose.components.Loader

// Blocks the window while a long action runs (the settings manager's onModalActionProgress); the screen has no way
// back and is closed by a forced back when the action has finished.
@Composable
fun ModalAction(message: String) {
    val i18n = LocalI18n.current
    // The loader is centred below the top spacer, within the usual content paddings.
    Column(Modifier.fillMaxSize()) {
        ViewTopSpacer()
        Column(
            Modifier.fillMaxSize().padding(DefaultViewContentPaddings),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // message is a translation key, translated here.
            Loader(i18n.tr(message))
        }
    }
}
