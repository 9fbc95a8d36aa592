/*
 * UI colour schemes; SelfSettings.UI uses System by default.
 */
package com.jetbrains.toolbox.datamodel

enum class Theme { Light, Dark, System }
