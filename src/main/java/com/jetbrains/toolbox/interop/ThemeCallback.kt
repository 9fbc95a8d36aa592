package com.jetbrains.toolbox.interop

import com.sun.jna.Callback

// Called by native code when the system switches between a light and a dark theme
fun interface ThemeCallback : Callback {
    /**
     * JNA calls a Callback through its single method, so keep only one here.
     */
    fun invoke(isDark: Boolean)
}
