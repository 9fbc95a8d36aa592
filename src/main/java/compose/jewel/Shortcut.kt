/*
 * Binds keyboard shortcuts during composition. HotkeyEffect registers a hotkey and each of its
 * aliases with one action through a disposable subscription. BoxWithHotkey builds on it and adds a
 * tooltip for the hotkey, and NavigateBackHotkeyEffect builds on it to go back in the navigator.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package compose.jewel

import androidx.compose.foundation.TooltipArea
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.fus.FusEnums

import compose.navigation.Hotkey
import compose.navigation.NavigateBack

import navigation.LocalNavigator

import unnamed.DisposableShortcutSubscription

@Composable
fun BoxWithHotkey(hotkey: Hotkey, tooltip: String, action: () -> Unit, block: @Composable () -> Unit) {
    HotkeyEffect(hotkey, action)
    TooltipArea(tooltip = { HotkeyTooltip(tooltip, hotkey) }) {
        block()
    }
}


@Composable
fun NavigateBackHotkeyEffect() {
    val navigator = LocalNavigator.current
    HotkeyEffect(hotkey = NavigateBack) {
        navigator.back(false, FusEnums.UIGenerator.HOTKEY)
    }
}

@Composable
fun HotkeyEffect(hotkey: Hotkey, action: () -> Unit) {
    DisposableShortcutSubscription(hotkey) {
        addShortcut(hotkey, true, action)
        // Every alias is registered with the same action, so any alias triggers exactly what the
        // main hotkey does.
        hotkey.aliases.forEach { alias ->
            addShortcut(alias, true, action)
        }
    }
}
