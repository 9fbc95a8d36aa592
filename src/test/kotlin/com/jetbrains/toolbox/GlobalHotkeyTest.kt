package com.jetbrains.toolbox

import compose.components.form.convertToShortcut
import java.awt.event.KeyEvent
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.Assume.assumeTrue

// The "show window" hotkey: recorded from a key press, and grabbed on the X display (pressed with xdotool, run only where an X display and xdotool are)
class GlobalHotkeyTest {
    @Test
    fun pressingTheHotkeyAnywhereCallsBack() {
        val xdotool = (System.getenv("PATH") ?: "").split(':').map { File(it, "xdotool") }.firstOrNull { it.canExecute() }
        assumeTrue(!System.getenv("DISPLAY").isNullOrEmpty() && xdotool != null)
        val pressed = CountDownLatch(1)
        val hotkey = GlobalHotkey.register("Ctrl+Shift+F12") { pressed.countDown() }
        try {
            Thread.sleep(500)
            ProcessBuilder(xdotool!!.path, "key", "ctrl+shift+F12").start().waitFor()
            assertTrue(pressed.await(5, TimeUnit.SECONDS))
        } finally {
            hotkey?.close()
        }
    }

    @Test
    fun aPlainLetterIsNotGrabbed() {
        assertNull(GlobalHotkey.register("T") {})
    }

    // a key of the numeric keypad is recorded as the character it types, not as the letter its key code reads as
    @Test
    fun aKeypadDigitIsRecordedAsTheDigit() {
        val event = KeyEvent(javax.swing.JPanel(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_NUMPAD1, '1', KeyEvent.KEY_LOCATION_NUMPAD)
        assertEquals("1", convertToShortcut(event))
    }
}
