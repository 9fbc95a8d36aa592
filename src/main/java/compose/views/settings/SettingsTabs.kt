/*
 * Lists the two settings tabs: ordinal 0 is Settings, 1 is About.
 */
package compose.views.settings

enum class SettingsTabs { Settings, About }
