package compose.components

import androidx.compose.ui.graphics.Color
import kotlin.math.abs

internal abstract class ColorPalette {
    abstract val gradients: Array<Pair<Color, Color>>

    fun gradient(seed: String? = null): Pair<Color, Color> {
        val index = if (seed == null) {
            0
        } else {
            // Take the remainder first so Int.MIN_VALUE hash codes cannot yield a negative index
            abs(seed.hashCode() % gradients.size)
        }
        return gradients[index]
    }
}
