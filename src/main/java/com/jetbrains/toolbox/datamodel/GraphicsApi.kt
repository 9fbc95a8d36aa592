package com.jetbrains.toolbox.datamodel

import com.jetbrains.toolbox.OS

// The renderer the window uses (applied at the next start); DEFAULT lets the graphics library choose
enum class GraphicsApi {
    DEFAULT, SOFTWARE, OPENGL, DIRECT3D, METAL;

    companion object {
        // The renderers this operating system offers
        val AVAILABLE: List<GraphicsApi> = when {
            // DIRECT3D is offered only on Windows and METAL only on macOS; other systems get
            // OPENGL.
            OS.isWindows() -> listOf(DEFAULT, SOFTWARE, OPENGL, DIRECT3D)
            OS.isMac() -> listOf(DEFAULT, SOFTWARE, METAL)
            else -> listOf(DEFAULT, SOFTWARE, OPENGL)
        }
    }
}
