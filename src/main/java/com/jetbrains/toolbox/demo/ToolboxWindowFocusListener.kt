/*
 * Turns AWT focus changes into show or hide callbacks: with windowMode set, gaining focus reports
 * the window as shown; otherwise, losing focus reports it as hidden.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.ui.awt.ComposeWindow
import java.awt.event.WindowEvent
import java.awt.event.WindowFocusListener

class ToolboxWindowFocusListener(
    private val windowMode: Boolean,
    private val onWindowShown: (ComposeWindow) -> Unit,
    private val onWindowHidden: (ComposeWindow) -> Unit,
) : WindowFocusListener {

    /**
     * Only gates the lost-focus path; gaining focus ignores it, so clearing it suppresses hide
     * callbacks alone.
     */
    var enabled: Boolean = true

    override fun windowGainedFocus(e: WindowEvent) {
        if (windowMode) onWindowShown(e.window as ComposeWindow)
    }

    override fun windowLostFocus(e: WindowEvent) {
        if (!windowMode && enabled) onWindowHidden(e.window as ComposeWindow)
    }
}
