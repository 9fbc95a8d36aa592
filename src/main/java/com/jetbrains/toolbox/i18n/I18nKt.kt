@file:JvmName("I18nKt")

package com.jetbrains.toolbox.i18n

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.format.FormatStyle
import java.util.ListResourceBundle
import java.util.Locale
import org.xnap.commons.i18n.I18n

// No message catalogues ship with the program, so every message id shows as itself, formatted for the locale.
private class NoCatalogue(private val uiLocale: Locale) : ListResourceBundle() {
    /**
     * Empty contents make every lookup miss, so `tr` gives back the message id itself.
     */
    override fun getContents(): Array<Array<Any>> = emptyArray()
    override fun getLocale(): Locale = uiLocale
}

/** The translations of the language chosen last through [setupLocale]. */
@Volatile
var i18n: I18n = I18n(NoCatalogue(Locale.ENGLISH))
    private set

/** Makes [locale] the UI language and returns its translations. */
fun setupLocale(locale: Locale): I18n {
    // A new instance replaces the old one rather than changing it, and the volatile field lets
    // other threads see it at once.
    i18n = I18n(NoCatalogue(locale))
    return i18n
}

/** Translates [key] and puts each value in place of its `{name}`. */
fun I18n.tra(key: String, vararg args: Pair<String, Any?>): String =
    args.fold(tr(key)) { text, (name, value) -> text.replace("{$name}", value.toString()) }

/**
 * The extension above compiles to the same JVM signature, `tra(I18n, String, Pair[])`, so this one
 * needs its own JVM name.
 */
@JvmName("traWith")
fun tra(i18n: I18n, key: String, vararg args: Pair<String, Any?>): String = i18n.tra(key, *args)

/** A release date of the feed (ISO, yyyy-MM-dd) as the locale writes dates; any other text stays as it is. */
fun I18n.trd(date: String): String = try {
    // Only a bare ISO date parses; a date with a time part, or any other text, throws and is
    // returned unchanged.
    LocalDate.parse(date).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale))
} catch (e: DateTimeParseException) {
    date
}

/** Translates [text] in [context], then fills in [args] as `tr` does. */
fun I18n.pgettext(context: String, text: String, vararg args: Any?): String {
    val translated = trc(context, text)
    // MessageFormat runs only when arguments are given, so text with quotes or braces and no
    // arguments comes back untouched.
    return if (args.isEmpty()) translated else java.text.MessageFormat(translated, locale).format(args)
}

/** Translates a message id. */
fun I18n.getString(key: String): String = tr(key)

/** Model text with the translation the feed sent along: the translation unless the UI is in English or it is missing. */
fun String.l10nMaybe(translated: String?): String =
    if (i18n.locale.language == Locale.ENGLISH.language || translated.isNullOrEmpty()) this else translated

/**
 * Like `traWith`, this needs its own JVM name because the extension compiles to `l10nMaybe(String,
 * String)`.
 */
@JvmName("l10nMaybeOf")
fun l10nMaybe(text: String, translated: String?): String = text.l10nMaybe(translated)
