package com.jetbrains.toolbox.datamodel

// A dotted version; numeric parts compare as numbers and above text parts (1.0-SNAPSHOT < 1.0.1), text parts as text
class Version(version: String) : Comparable<Version> {
    /**
     * For example, "1.0-SNAPSHOT" splits to 1, 0 and SNAPSHOT; empty pieces from doubled
     * separators are dropped.
     */
    private val parts = version.split('.', '-', '+', ' ').filter { it.isNotEmpty() }

    override fun compareTo(other: Version): Int {
        for (i in 0 until minOf(parts.size, other.parts.size)) {
            val a = parts[i].toLongOrNull()
            val b = other.parts[i].toLongOrNull()
            val result = when {
                a != null && b != null -> a.compareTo(b)
                a != null -> 1
                b != null -> -1
                else -> parts[i].compareTo(other.parts[i])
            }
            if (result != 0) return result
        }
        // When the common parts are equal, the longer version is greater, so 1.0.0 > 1.0.
        return parts.size.compareTo(other.parts.size)
    }
}
