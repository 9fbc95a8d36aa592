/*
 * A no-op generator callback; calling it with any generator has no effect.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums

internal object DialogGeneratorAction9 : (FusEnums.UIGenerator) -> Unit {
    override fun invoke(generator: FusEnums.UIGenerator) {
    }
}
