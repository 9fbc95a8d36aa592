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
      NavigationStateProvider(window, saveableStateRegistry),
      ScreenTransitionHandler(window)
    ) { transition ->
      @Suppress("ComplexCondition")
      if (window.navigator.mainPageTab == Tab.Projects && transition.to == Screen.Main) {
        window.launch {
          projectsTabLaunch(window)
        }
      }
      when (transition.from) {
        is Screen.Settings -> window.statisticsManager.logger.logVararg(
          UI.selfSettings, SelfSettingsLog(transition)
        )

        is Screen.InstalledToolSettings -> window.statisticsManager.logger.logVararg(
          UI.toolSettings, ToolSettingsLog(transition)
        )

        is Screen.WhatsNewInInstalledTool -> window.statisticsManager.logger.logVararg(
          UI.whatsNew, WhatsNewInstalledToolLog(transition)
        )

        is Screen.WhatsNewInAvailableTool -> window.statisticsManager.logger.logVararg(
          UI.whatsNew, WhatsNewAvailableToolLog(transition)
        )

        is Screen.WhatsNewInApp -> window.statisticsManager.logger.logVararg(
          UI.whatsNew, WhatsNewAppLog(transition)
        )

        is Screen.WhatsNewInCurrentApp -> window.statisticsManager.logger.logVararg(
          UI.whatsNew, WhatsNewCurrentAppLog(transition)
        )


        is Screen.ThirdParty -> window.statisticsManager.logger.log(
          UI.thirdPartySoftware, UIAction.CLOSE, transition.generator
        )

        is Screen.LeftoverIDEDirectories -> window.statisticsManager.logger.logVararg(
          UI.leftoverIDEDirectories, LeftoverDirectoriesLog(transition)
        )

        else -> Unit
      }
    }
  }
}
