package com.jetbrains.toolbox

import com.sun.jna.platform.unix.X11
import java.io.Closeable
import kotlin.concurrent.thread
import org.tinylog.kotlin.Logger

/**
 * The "show window" hotkey of the settings (ui.hotkey, on while ui.enabled), grabbed on the X display for the whole
 * desktop: [onPressed] runs on the hotkey's own thread each time it is pressed. The hotkey is written as the settings'
 * hotkey input writes it, modifiers and key joined by "+" (e.g. Ctrl+Shift+T); a letter or digit without a modifier
 * is not grabbed, as that would take the key from every program.
 */
class GlobalHotkey private constructor(private val modifiers: Int, private val key: String, private val onPressed: () -> Unit) : Closeable {
    @Volatile
    private var closed = false

    /**
     * A daemon, so it never keeps the program alive.
     */
    private val worker = thread(isDaemon = true, name = "global hotkey") { listen() }

    private fun listen() {
        val x11 = X11.INSTANCE
        val display = x11.XOpenDisplay(null) ?: return
        try {
            val root = x11.XDefaultRootWindow(display)
            // Kept to 0-255; 0 when the name is unknown or no key on this display makes it.
            val keycode = x11.XKeysymToKeycode(display, x11.XStringToKeysym(key)).toInt() and 0xff
            if (keycode == 0) {
                Logger.warn { "hotkey: no key $key" }
                return
            }
            // with Caps Lock and Num Lock on or off; a key grabbed by another program is left to it
            val locks = listOf(0, X11.LockMask, X11.Mod2Mask, X11.LockMask or X11.Mod2Mask)
            // The handler swallows grab errors, such as BadAccess when another program holds the
            // key.
            val ignoreErrors = X11.XErrorHandler { _, _ -> 0 }
            val previous = x11.XSetErrorHandler(ignoreErrors)
            locks.forEach { x11.XGrabKey(display, keycode, modifiers or it, root, 1, X11.GrabModeAsync, X11.GrabModeAsync) }
            // XSync makes every grab's error arrive while that handler is still set.
            x11.XSync(display, false)
            x11.XSetErrorHandler(previous)
            val event = X11.XEvent()
            while (!closed) {
                while (x11.XPending(display) > 0) {
                    x11.XNextEvent(display, event)
                    if (event.type == X11.KeyPress) onPressed()
                }
                // Polling instead of blocking in XNextEvent lets the loop see close() within about
                // 50 ms.
                Thread.sleep(50)
            }
            locks.forEach { x11.XUngrabKey(display, keycode, modifiers or it, root) }
        } catch (e: Throwable) {
            Logger.warn { "hotkey $key: $e" }
        } finally {
            x11.XCloseDisplay(display)
        }
    }

    /**
     * Only raises the flag; the listening thread ungrabs the key and closes the display itself.
     */
    override fun close() {
        closed = true
    }

    companion object {
        /** Grabs [hotkey] until the result is closed; null when it can't be grabbed (no X display, no key). */
        fun register(hotkey: String, onPressed: () -> Unit): GlobalHotkey? {
            if (!OS.isLinux() || OS.isLinuxWayland() || System.getenv("DISPLAY").isNullOrEmpty()) return null
            val parts = hotkey.split('+').map { it.trim() }.filter { it.isNotEmpty() }
            val key = parts.lastOrNull() ?: return null
            // An unknown modifier name returns null from register, out of the fold.
            val modifiers = parts.dropLast(1).fold(0) { mask, name ->
                mask or when (name.lowercase()) {
                    "ctrl", "control" -> X11.ControlMask
                    "shift" -> X11.ShiftMask
                    "alt" -> X11.Mod1Mask
                    "meta", "super", "win" -> X11.Mod4Mask
                    "altgr", "alt graph" -> 128
                    else -> return null
                }
            }
            if (modifiers == 0 && key.length == 1 && key[0].isLetterOrDigit()) return null
            return GlobalHotkey(modifiers, key, onPressed)
        }
    }
}
