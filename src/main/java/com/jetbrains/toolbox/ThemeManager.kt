package com.jetbrains.toolbox

import com.jetbrains.toolbox.interop.ThemeCallback
import kotlinx.coroutines.flow.Flow

/** Tells whether the window is drawn dark, following the settings and, for the system theme, the OS. */
interface ThemeManager {
    /**
     * True when the window is drawn dark.
     */
    val isDarkTheme: Boolean

    /** Called by the OS when its appearance switches between light and dark. */
    val nativeThemeCallback: ThemeCallback

    // Overridden by the fallback in demo/CompositionLocals.kt only; nothing calls them
    fun getPreference(): String = TODO("Not yet implemented")

    fun getCurrentTheme(): String = TODO("Not yet implemented")

    fun isSyncWithOsActive(): Boolean = TODO("Not yet implemented")

    /**
     * Does nothing by default, unlike its neighbours, which throw NotImplementedError.
     */
    fun callMeFromJs() {}

    fun getStateFlow(): Flow<ThemeState?> = TODO("Not yet implemented")

    /**
     * Holds no state.
     */
    class ThemeState
}
