/*
 * Describes a keyboard shortcut as AWT virtual key codes, tests a Compose key event against it,
 * and turns it into text from AWT key names. A shortcut holds a list of modifier codes, one key
 * code and optional alias shortcuts. Matching and equality look only at the modifiers and the key,
 * never at the aliases.
 */
package compose.navigation

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode

import com.jetbrains.toolbox.OS

import java.awt.event.KeyEvent as AwtKeyEvent
import java.awt.event.KeyEvent.VK_ALT
import java.awt.event.KeyEvent.VK_CONTROL
import java.awt.event.KeyEvent.VK_META
import java.awt.event.KeyEvent.VK_SHIFT
import java.awt.event.KeyEvent.VK_SPACE

class Hotkey(private val modifiers: List<Int>, private val key: Int, val aliases: List<Hotkey> = emptyList()) {
    constructor(key: Int) : this(emptyList(), key)
    constructor(modifier: Int, key: Int, aliases: List<Hotkey> = emptyList()) : this(listOf(modifier), key, aliases)

    override fun toString() = stringify(modifiers, key)

    /**
     * Returns false as soon as the event's native key code differs from key. Otherwise it rebuilds
     * the held modifiers as VK codes and requires both sets to match exactly, so Ctrl+Shift+Tab
     * does not satisfy a Ctrl+Tab hotkey.
     */
    fun matches(keyEvent: KeyEvent): Boolean {
        if (this.key != keyEvent.key.nativeKeyCode) return false
        val modifiers = buildList {
            if (keyEvent.isAltPressed) add(VK_ALT)
            if (keyEvent.isCtrlPressed) add(VK_CONTROL)
            if (keyEvent.isShiftPressed) add(VK_SHIFT)
            if (keyEvent.isMetaPressed) add(VK_META)
        }
        return modifiers.containsAll(this.modifiers) && this.modifiers.containsAll(modifiers)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Hotkey

        // Modifier order is ignored here, so Ctrl+Shift and Shift+Ctrl compare equal.
        if (modifiers.size != other.modifiers.size) return false
        if (!modifiers.containsAll(other.modifiers)) return false
        if (key != other.key) return false
        return true
    }

    override fun hashCode(): Int {
        var result = modifiers.hashCode()
        result = 31 * result + key.hashCode()
        return result
    }

    companion object {
        fun stringify(modifiers: List<Int> = emptyList(), key: Int): String {
            // a lone space key has its own label
            if (modifiers.isEmpty() && key == VK_SPACE) return ""
            val elements = buildList {
                // Modifier names come first, in list order, followed by the key name.
                addAll(modifiers.map { AwtKeyEvent.getKeyText(it) })
                add(AwtKeyEvent.getKeyText(key))
            }
            return elements.joinToString(if (OS.isMac()) "" else "")
        }
    }
}
