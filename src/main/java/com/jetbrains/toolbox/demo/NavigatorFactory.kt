/*
 * Builds the window's navigator from a start screen, the window's storage manager, and save and
 * tab helpers bound to the window. A listener runs on every screen transition. Returning to the
 * main screen while the projects tab is selected refreshes projects. Leaving certain settings,
 * what's-new, third-party or leftover-directory screens logs a close event.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.saveable.SaveableStateRegistry

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.UIAction

import kotlinx.coroutines.launch

import navigation.NavigatorImpl
import navigation.Screen

class NavigatorFactory(
  private val window: ToolboxWindow,
  private val startScreen: Screen,
  private val saveableStateRegistry: SaveableStateRegistry,
) : () -> NavigatorImpl {
  override fun invoke(): NavigatorImpl {
    return NavigatorImpl(
      startScreen,
      window.storageManager,
      ToolboxWindow.ToolboxWindowContentSave(window, saveableStateRegistry),
      ToolboxWindow.ToolboxWindowContentTab(window)
    ) { transition ->
      @Suppress("ComplexCondition")
      if (window.navigator.mainPageTab == Tab.Projects && transition.to == Screen.Main) {
        // The refresh is launched in the window's coroutine scope rather than awaited, so the
        // transition listener returns without waiting for it.
        window.launch {
          RefreshProjectsAction(window)(this)
        }
      }
      // Logging dispatches on the screen being left, and any other source screen logs nothing.
      when (transition.from) {
        is Screen.Settings -> window.statisticsManager.logger.logVararg(
          UI.selfSettings, CloseUiSettingsEvent(transition)
        )

        is Screen.InstalledToolSettings -> window.statisticsManager.logger.logVararg(
          UI.toolSettings, CloseUiSettingsEventOther(transition)
        )

        is Screen.WhatsNewInInstalledTool -> window.statisticsManager.logger.logVararg(
          UI.whatsNew, CloseInstalledToolEvent(transition)
        )

        is Screen.WhatsNewInAvailableTool -> window.statisticsManager.logger.logVararg(
          UI.whatsNew, CloseAvailableToolEvent(transition)
        )

        is Screen.WhatsNewInApp -> window.statisticsManager.logger.logVararg(
          UI.whatsNew, CloseAppEvent(transition)
        )

        is Screen.WhatsNewInCurrentApp -> window.statisticsManager.logger.logVararg(
          UI.whatsNew, CloseBuildEvent(transition)
        )


        is Screen.ThirdParty -> window.statisticsManager.logger.log(
          UI.thirdPartySoftware, UIAction.CLOSE, transition.generator
        )

        is Screen.LeftoverIDEDirectories -> window.statisticsManager.logger.logVararg(
          UI.leftoverIDEDirectories, CloseLeftoverDirectoriesEvent(transition)
        )

        else -> Unit
      }
    }
  }
}
