package com.jetbrains.toolbox.datamodel

// The renderer the window uses (applied at the next start); DEFAULT lets the graphics library choose
enum class GraphicsApi {
    DEFAULT, SOFTWARE, OPENGL, DIRECT3D, METAL;

    companion object {
        private val osName = System.getProperty("os.name").lowercase()

        // The renderers this operating system offers
        val AVAILABLE: List<GraphicsApi> = when {
            osName.startsWith("windows") -> listOf(DEFAULT, SOFTWARE, OPENGL, DIRECT3D)
            osName.startsWith("mac") -> listOf(DEFAULT, SOFTWARE, METAL)
            else -> listOf(DEFAULT, SOFTWARE, OPENGL)
        }
    }
}
