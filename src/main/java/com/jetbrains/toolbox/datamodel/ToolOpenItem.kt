package com.jetbrains.toolbox.datamodel

// A way to start a tool with extra command-line arguments
data class ToolOpenItem(val arguments: List<String> = emptyList())
