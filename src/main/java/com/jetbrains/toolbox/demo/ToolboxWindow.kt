package com.jetbrains.toolbox.demo

import androidx.compose.runtime.saveable.SaveableStateRegistry
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.exitGracefully
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UISettings
import compose.navigation.Navigator
import java.awt.event.WindowEvent
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import navigation.Screen

class ToolboxWindow {
    class ToolboxWindowContentTab(private val s: ToolboxWindow) : (Tab) -> Unit {
        override fun invoke(tab: Tab) {
            s.launch { ToolboxWindowContentTabSelected(s, tab).run() }
        }
    }

    class ToolboxWindowContentSave(private val s: ToolboxWindow, private val registry: SaveableStateRegistry) : () -> Unit {
        override fun invoke() {
            s.savedState.putAll(registry.performSave())
        }
    }

    class ToolboxWindowContentTabSelected(private val s: ToolboxWindow, private val newTab: Tab) {
        suspend fun run() {
            s.storageManager.storage.update { it.copy(tab = newTab) }
            s.statisticsManager.logger.log(Fus.States.UI.tabs, newTab)
            if (newTab == Tab.Projects) {
                s.projectsManager.refresh()
            }
        }
    }

    class ApplicationShortcutsFocusLost(private val nav: Navigator, private val s: ToolboxWindow, private val maximizeWindow: ComposeApplicationWindow) : () -> Unit {
        override fun invoke() {
            if (nav.current.value == Screen.Main) {
                s.focusListener?.windowLostFocus(WindowEvent(maximizeWindow.window, WindowEvent.WINDOW_LOST_FOCUS))
            }
        }
    }

    class ApplicationShortcutsRefresh(private val s: ApplicationManager) {
        suspend fun run() {
            s.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
        }
    }

    class ApplicationShortcutsNavigate(private val s: Navigator) : () -> Unit {
        override fun invoke() {
            s.navigate(Screen.KitchenSink)
        }
    }

    class ApplicationShortcutsWindow(private val maximizeWindow: ComposeApplicationWindow, private val s: ToolboxWindow) : () -> Unit {
        override fun invoke() {
            maximizeWindow.window?.isVisible = false
            s.launch { ApplicationShortcutsExit(s).run() }
        }
    }

    object ApplicationShortcutsFusSettings : (UISettings) -> Unit {
        override fun invoke(settings: UISettings) {
            settings.action = UIAction.OPEN
            settings.generator = UIGenerator.HOTKEY
        }
    }

    class ApplicationShortcutsExit(private val s: ToolboxWindow) {
        suspend fun run() {
            exitGracefully(s.statisticsManager, exitingReasons[1])
        }

        companion object {
            private val exitingReasons = unpackStrings("")

            // Entries are stored back to back, each one after a char holding its length; the first has length 47.
            private fun unpackStrings(packed: String): Array<String> {
                val result = Array(2) { "" }
                var count = 0
                val total = packed.length
                var length = 47
                var start = -1
                while (true) {
                    start++
                    result[count++] = decodeChars(11, prepareChars(packed.substring(start, start + length)))
                    start += length
                    if (start >= total) {
                        break
                    }
                    length = packed[start].code
                }
                return result
            }

            private fun prepareChars(text: String): CharArray {
                val chars = text.toCharArray()
                if (chars.size < 2) {
                    chars[0] = (chars[0].code xor 0x62).toChar()
                }
                return chars
            }

            private fun decodeChars(key: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    val mask = when (index % 7) {
                        0 -> 28
                        1 -> 75
                        2 -> 69
                        3 -> 72
                        4 -> 7
                        5 -> 114
                        else -> 98
                    }
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                }
                return String(chars).intern()
            }
        }
    }
}
