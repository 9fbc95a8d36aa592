package com.jetbrains.toolbox.fus

// Groups of the custom events that are sent apart from the counters
enum class FusGroupsIDs { SETTINGS_TAB_BUTTON_CLICKED }
