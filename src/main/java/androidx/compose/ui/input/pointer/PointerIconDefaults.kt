// Stand-in for Compose API the program calls that Compose 1.12 no longer has: PointerIconDefaults
package androidx.compose.ui.input.pointer

// Removed from Compose; the same icons now sit on PointerIcon's companion.
object PointerIconDefaults {
    /**
     * Each value is the same object as the one on PointerIcon, so an icon from either compares
     * equal.
     */
    val Default = PointerIcon.Default
    val Crosshair = PointerIcon.Crosshair
    val Text = PointerIcon.Text
    val Hand = PointerIcon.Hand
}
