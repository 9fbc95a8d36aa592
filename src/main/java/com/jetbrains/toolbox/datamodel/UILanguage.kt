package com.jetbrains.toolbox.datamodel

import java.util.Locale

// A language the UI can be shown in; its title is the language's own name for itself
enum class UILanguage(val locale: Locale) {
    EN(Locale.ENGLISH),
    JA(Locale.JAPANESE),
    KO(Locale.KOREAN),
    ZH_CN(Locale.SIMPLIFIED_CHINESE);

    /**
     * For example, JA shows its name in Japanese, whatever the current UI language.
     */
    val title: String get() = locale.getDisplayName(locale)
}
