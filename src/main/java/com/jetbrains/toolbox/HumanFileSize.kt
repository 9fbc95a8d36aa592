@file:JvmName("HumanFileSizeKt")

package com.jetbrains.toolbox

import java.util.Locale

private val units = listOf("B", "KB", "MB", "GB", "TB", "PB", "EB")

/** [bytes] in the largest unit (1024 based) that keeps the number at least 1, with [decimals] digits after the point. */
fun humanFileSize(bytes: Long, decimals: Int = 0): String {
    var value = bytes.toDouble()
    var unit = 0
    while (value >= 1024 && unit < units.lastIndex) {
        value /= 1024
        unit++
    }
    // Locale.ROOT keeps the decimal point; e.g. 1536 with 1 decimal gives "1.5 KB", and 512 gives
    // "512 B" exactly.
    return if (unit == 0) "$bytes ${units[0]}" else String.format(Locale.ROOT, "%.${decimals}f %s", value, units[unit])
}

@JvmName("humanFileSizeOf")
fun Long.humanFileSize(decimals: Int): String = humanFileSize(this, decimals)
