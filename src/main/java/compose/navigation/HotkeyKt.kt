/*
 * Defines the application's shared keyboard shortcuts as top-level Hotkey values, exposed to Java
 * under the HotkeyKt class name. Most of them use one modifier chosen by platform, Command on
 * macOS and Control elsewhere, which is fixed once when the file is initialised.
 */
@file:JvmName("HotkeyKt")

package compose.navigation

import com.jetbrains.toolbox.OS

import java.awt.event.KeyEvent.VK_1
import java.awt.event.KeyEvent.VK_2
import java.awt.event.KeyEvent.VK_3
import java.awt.event.KeyEvent.VK_ALT
import java.awt.event.KeyEvent.VK_BACK_SPACE
import java.awt.event.KeyEvent.VK_COMMA
import java.awt.event.KeyEvent.VK_CONTROL
import java.awt.event.KeyEvent.VK_DELETE
import java.awt.event.KeyEvent.VK_DOWN
import java.awt.event.KeyEvent.VK_EQUALS
import java.awt.event.KeyEvent.VK_ESCAPE
import java.awt.event.KeyEvent.VK_F
import java.awt.event.KeyEvent.VK_H
import java.awt.event.KeyEvent.VK_K
import java.awt.event.KeyEvent.VK_META
import java.awt.event.KeyEvent.VK_PLUS
import java.awt.event.KeyEvent.VK_Q
import java.awt.event.KeyEvent.VK_R
import java.awt.event.KeyEvent.VK_SHIFT
import java.awt.event.KeyEvent.VK_SPACE
import java.awt.event.KeyEvent.VK_T
import java.awt.event.KeyEvent.VK_TAB
import java.awt.event.KeyEvent.VK_U
import java.awt.event.KeyEvent.VK_UP

private val CONTROL_OR_META = if (OS.isMac()) VK_META else VK_CONTROL

val NavigateBack = Hotkey(VK_ESCAPE)
/**
 * These tab shortcuts keep Control on every platform instead of the platform modifier.
 */
val ChangeTab = Hotkey(VK_CONTROL, VK_TAB)
val ChangeTabBack = Hotkey(listOf(VK_CONTROL, VK_SHIFT), VK_TAB)
val ChangeTabToTools = Hotkey(CONTROL_OR_META, VK_1)
val ChangeTabToProjects = Hotkey(CONTROL_OR_META, VK_2)
val ChangeTabToServices = Hotkey(CONTROL_OR_META, VK_3)
val UpdateAll = Hotkey(CONTROL_OR_META, VK_U)
val UpdateToolbox = Hotkey(CONTROL_OR_META, VK_T)
/**
 * Space with no modifiers, so matches rejects it while any modifier is held.
 */
val UpdateSelectedTool = Hotkey(VK_SPACE)
/**
 * Matches tests only Alt+Plus, so the Alt+Equals alias has to be checked by the caller.
 */
val ProjectAddToFavorites = Hotkey(VK_ALT, VK_PLUS, listOf(Hotkey(VK_ALT, VK_EQUALS)))
/**
 * On macOS the hide shortcut is Alt+Backspace, and on other platforms it is Alt+Delete.
 */
val ProjectHide = Hotkey(VK_ALT, if (OS.isMac()) VK_BACK_SPACE else VK_DELETE)
/**
 * Uses Control even on macOS, unlike most shortcuts around it.
 */
val HideAvailableTools = Hotkey(VK_CONTROL, VK_H)
val NavigateToSettings = Hotkey(CONTROL_OR_META, VK_COMMA)
val NavigateToKitchenSink = Hotkey(CONTROL_OR_META, VK_K)
val CheckForUpdates = Hotkey(CONTROL_OR_META, VK_R)
val Search = Hotkey(CONTROL_OR_META, VK_F)
val QuitApp = Hotkey(CONTROL_OR_META, VK_Q)
val DragUp = Hotkey(listOf(CONTROL_OR_META, VK_SHIFT), VK_UP)
val DragDown = Hotkey(listOf(CONTROL_OR_META, VK_SHIFT), VK_DOWN)
