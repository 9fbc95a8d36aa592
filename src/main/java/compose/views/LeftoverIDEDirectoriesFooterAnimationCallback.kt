/*
 * Adapts a MutableState into a (Boolean) -> Unit callback that stores each reported footer
 * animation result.
 */
package compose.views

import androidx.compose.runtime.MutableState

@JvmInline
internal value class LeftoverIDEDirectoriesFooterAnimationCallback(
    private val footerAnimationResultState: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        footerAnimationResultState.value = result
    }
}
