/*
 * Holds one global flag that only setCompatFlag can change, readable directly or negated.
 */
package androidx.compose.ui.graphics.vector

var compatFlag: Boolean = false
    private set

fun setCompatFlag(flag: Boolean) {
    compatFlag = flag
}

fun isCompatFlagClear(): Boolean = !compatFlag
