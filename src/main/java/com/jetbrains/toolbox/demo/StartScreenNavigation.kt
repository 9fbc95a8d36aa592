/*
 * Navigates to the start screen only when it is neither the main screen nor already current.
 */
package com.jetbrains.toolbox.demo

import navigation.Screen

suspend fun navigateToStartScreen(window: ToolboxWindow, startScreen: Screen) {
  if (startScreen != Screen.Main && window.navigator.current.value != startScreen) {
    window.navigator.navigate(startScreen)
  }
}
