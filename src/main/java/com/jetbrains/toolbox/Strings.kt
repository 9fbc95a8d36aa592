package com.jetbrains.toolbox

// A text that carries two parts (a title and its body, two button labels) split at the first line break
object Strings {
    data class Split(val string1: String?, val string2: String?)

    fun split(s: String): Split {
        /**
         * "Title\nBody" gives ("Title", "Body"), "Title\n" gives ("Title", null), "" gives (null,
         * null), and only the first break splits.
         */
        val index = s.indexOf('\n')
        return if (index < 0) Split(s.ifEmpty { null }, null)
        else Split(s.substring(0, index).ifEmpty { null }, s.substring(index + 1).ifEmpty { null })
    }
}
