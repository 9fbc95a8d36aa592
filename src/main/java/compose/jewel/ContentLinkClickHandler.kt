/*
 * Turns a click position into opening a link. It reads the latest text layout, finds the
 * annotation at the clicked offset, and passes that annotation's item to the OS integration's
 * openUrl.
 */
package compose.jewel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

import com.jetbrains.toolbox.OSIntegrationManager

internal class ContentLinkClickHandler(
  private val layoutResult: MutableState<TextLayoutResult?>,
  private val text: AnnotatedString,
  private val linkHandler: OSIntegrationManager,
) : (Offset) -> Unit {

  override fun invoke(pos: Offset) {
    // Clicks that arrive before any layout is stored do nothing, because no offset can be mapped
    // without a layout.
    layoutResult.value?.let { layoutResult ->
      val url = text.getAnnotationAtOffset(layoutResult, pos)
      if (url != null) linkHandler.openUrl(url.item)
    }
  }
}
