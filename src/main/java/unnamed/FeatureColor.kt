/*
 * Holds a light and dark color pair; current picks one from MaterialTheme.colors.isLight during
 * composition, with dark defaulting to light.
 */
package unnamed

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class FeatureColor(val light: Color, val dark: Color = light) {
    @Composable
    fun current() = if (MaterialTheme.colors.isLight) light else dark

    val current: Color @Composable get() = current()
}
