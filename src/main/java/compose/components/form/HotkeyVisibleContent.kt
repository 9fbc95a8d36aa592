/*
 * Animated-visibility content that wraps HotkeyRowContent in a DescriptionEntry and passes on that
 * entry's row receiver.
 */
package compose.components.form

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import org.xnap.commons.i18n.I18n

internal class HotkeyVisibleContent(private val i18n: I18n, private val onValueChange: (String) -> Unit) {
  @Composable
  fun invoke(scope: AnimatedVisibilityScope) {
    DescriptionEntry {
      HotkeyRowContent(i18n, onValueChange).invoke(this)
    }
  }
}
