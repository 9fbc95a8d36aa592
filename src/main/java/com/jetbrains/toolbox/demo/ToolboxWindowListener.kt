/*
 * Adapts the seven AWT window events to optional callbacks, each receiving the event's window as a
 * ComposeWindow. A callback left null makes its event a no-op, so callers supply only the events
 * they care about. Every handler goes through one shared cast helper.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.ui.awt.ComposeWindow
import java.awt.event.WindowEvent
import java.awt.event.WindowListener

/**
 * Each parameter defaults to null, letting a caller pass just one named callback, such as
 * onWindowClosing.
 */
class ToolboxWindowListener(
    private val onWindowOpened: ((ComposeWindow) -> Unit)? = null,
    private val onWindowClosing: ((ComposeWindow) -> Unit)? = null,
    private val onWindowClosed: ((ComposeWindow) -> Unit)? = null,
    private val onWindowIconified: ((ComposeWindow) -> Unit)? = null,
    private val onWindowDeiconified: ((ComposeWindow) -> Unit)? = null,
    private val onWindowActivated: ((ComposeWindow) -> Unit)? = null,
    private val onWindowDeactivated: ((ComposeWindow) -> Unit)? = null,
) : WindowListener {

    override fun windowOpened(e: WindowEvent) {
        onWindowOpened?.invoke(windowFromEvent(e))
    }

    override fun windowClosing(e: WindowEvent) {
        onWindowClosing?.invoke(windowFromEvent(e))
    }

    override fun windowClosed(e: WindowEvent) {
        onWindowClosed?.invoke(windowFromEvent(e))
    }

    override fun windowIconified(e: WindowEvent) {
        onWindowIconified?.invoke(windowFromEvent(e))
    }

    override fun windowDeiconified(e: WindowEvent) {
        onWindowDeiconified?.invoke(windowFromEvent(e))
    }

    override fun windowActivated(e: WindowEvent) {
        onWindowActivated?.invoke(windowFromEvent(e))
    }

    override fun windowDeactivated(e: WindowEvent) {
        onWindowDeactivated?.invoke(windowFromEvent(e))
    }

    companion object {
      /**
       * An unchecked cast: an event whose source window is not a ComposeWindow throws
       * ClassCastException here. This happens even when the matching callback is null, because the
       * argument is evaluated before invoke is skipped.
       */
      private fun windowFromEvent(e: WindowEvent): ComposeWindow = e.window as ComposeWindow
    }
}
