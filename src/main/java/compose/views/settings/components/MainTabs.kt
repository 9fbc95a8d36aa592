/*
 * Builds the settings page header, with a row of tabs on the left, a collapsible search field on
 * the right, and the selected tab's content below. MainTabs lays out the header and hands the
 * filter value and its callbacks to SearchInput. SearchInput expands while it is focused or holds
 * text. It also takes focus when the window opens or is activated, when the search shortcut fires,
 * or when a printable key is typed while it is unfocused. It logs usage counters keyed by the
 * current main page tab. The localized placeholder comes from a string table that is decoded once
 * when the file's class loads.
 */
package compose.views.settings.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.awtEvent
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.ToolboxWindowListener
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import compose.components.DefaultTabHeight
import compose.components.TabSwitchItem
import compose.components.TabSwitchLayout
import compose.components.TabSwitchTabContent
import compose.components.TabSwitchTabRow
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import jewel.icons.icon.Search
import java.awt.event.KeyEvent
import jewel.Icon
import jewel.icons.Icon
import compose.navigation.Search
import jewel.unit
import navigation.LocalNavigator
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.BORDER_COLOR
import unnamed.DisposableShortcutSubscription
import unnamed.INPUT_PLACEHOLDER_COLOR

@Composable
fun MainTabs(
  items: List<TabSwitchItem>, selectedTabIndex: Int, filter: TextFieldValue, onTabChange: (Int, UIGenerator) -> Unit,
  onFilterChange: (TextFieldValue) -> Unit, modifier: Modifier = Modifier
) {
  val blinkerWidth = 5.unit
  val density = LocalDensity.current
  // Brush endX is in pixels, so the spacer width minus 2 units is scaled by the screen density.
  // The gradient therefore reaches the full surface colour before the spacer's right edge.
  val gradientWidth = (blinkerWidth - 2.unit).value * density.density

  TabSwitchLayout(
    modifier, {
      Row(Modifier.padding(start = APP_HORIZONTAL_PADDING).weight(1f), verticalAlignment = Alignment.Top) {
        Box(contentAlignment = Alignment.CenterEnd) {
          TabSwitchTabRow(items, selectedTabIndex, onTabChange, Modifier.fillMaxWidth(), 0.unit)
          // The spacer overlaps the right end of the tab row inside a Box aligned CenterEnd. It
          // fades tabs that run under the search area into the background.
          Spacer(
            Modifier.width(blinkerWidth)
              .height(DefaultTabHeight)
              .background(
                Brush.horizontalGradient(
                  listOf(Color.Transparent, MaterialTheme.colors.surface), startX = 0f,
                  endX = gradientWidth
                )
              )
          )
        }
      }
      Row(
        modifier = Modifier.height(DefaultTabHeight)
          .padding(
            top = 1.unit, end = APP_HORIZONTAL_PADDING
          ), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.End
      ) {
        // The text filter is owned by the caller; this component only reports edits through
        // onFilterChange.
        SearchInput(filter, onFilterChange)
      }
    }, {
      TabSwitchTabContent(items, selectedTabIndex)
    })
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun SearchInput(value: TextFieldValue, onValueChange: (TextFieldValue) -> Unit) {
  val focusManager = LocalFocusManager.current
  val navigator = LocalNavigator.current
  val statisticsManager = LocalStatisticsManager.current
  val i18n = LocalI18n.current
  // The remembered listener and the DisposableEffect(Unit) handler are created once. Reading
  // through this state lets them see the latest value rather than the value from the first
  // composition.
  val currentValue by rememberUpdatedState(value)
  val requester = remember { FocusRequester() }
  var isFocused by remember { mutableStateOf(false) }
  var searchInitiated by remember { mutableStateOf(false) }
  val expanded = isFocused || currentValue.text.isNotEmpty()
  // The width animates between 0 and 160 dp, so the collapsed field takes no space until focus or
  // text expands it.
  val fieldWidth by animateIntAsState(if (expanded) 160 else 0, defaultTween())
  val indicatorAlpha by animateFloatAsState(if (expanded) 1f else 0f, defaultTween())

  val blur = {
    focusManager.clearFocus(force = false)
  }
  // With prompted false, an empty unfocused field is left alone, so window activation does not
  // grab focus when there is nothing to show. When the field already holds text, all of it is
  // selected so the next keystroke replaces it.
  val activate = { prompted: Boolean, source: UIGenerator ->
    if (currentValue.text.isNotEmpty() && currentValue.selection.length != currentValue.text.length) {
      val currentText = currentValue
      onValueChange(currentText.copy(selection = TextRange(0, currentText.text.length)))
    }
    if (!isFocused && (currentValue.text.isNotEmpty() || prompted)) {
      // The counter is chosen from the main page tab: Tools and Projects have their own counters,
      // and every other tab falls back to services. The source value is attached as the logged
      // argument.
      statisticsManager.logger.logVararg(
        when (navigator.mainPageTab) {
          Tab.Tools -> Fus.Counters.UI.tools
          Tab.Projects -> Fus.Counters.UI.projects
          else -> Fus.Counters.UI.services
        }
      ) {
        source
      }
      requester.requestFocus()
    }
  }

  // Logs at most once while this composable stays composed, because searchInitiated is never reset
  // to false.
  val logSearchAttempt = {
    if (!searchInitiated) {
      statisticsManager.logger.logVararg(when (navigator.mainPageTab) {
        Tab.Tools -> Fus.Counters.UI.tools
        Tab.Projects -> Fus.Counters.UI.projects
        else -> Fus.Counters.UI.services
      }) {}
      searchInitiated = true
    }
  }

  // The listener instance is kept in remember so that onDispose removes the same object that was
  // added.
  val windowListener = remember {
    mutableStateOf(ToolboxWindowListener(
      onWindowOpened = { activate(false, UIGenerator.WINDOW_ACTIVATION) },
      onWindowActivated = { activate(false, UIGenerator.WINDOW_ACTIVATION) }
    ))
  }

  DisposableShortcutSubscription(Unit) {
    addShortcut(Search) {
      activate(false, UIGenerator.WINDOW_ACTIVATION)
    }
  }

  val window = LocalApplicationWindow.current
  DisposableEffect(Unit) {
    // Consumes the event by returning true only when the field is unfocused, the char is not a
    // control character and Ctrl is not held. Anything else returns false and is left for other
    // handlers.
    window.defaultKeyAction[KeyEventType.Unknown] = { keyEvent ->
      // Characters typed while the field is unfocused start a search
      val typed = keyEvent.awtEvent.keyChar
      if (!isFocused && !typed.isISOControl() && !keyEvent.isCtrlPressed) {
        logSearchAttempt()
        // prompted is true here because the field may still be empty when the first key arrives;
        // without it the field would not take focus.
        activate(true, UIGenerator.WINDOW_ACTIVATION)
        // The typed character replaces the whole filter, and TextRange(1) puts the caret after it
        // so further typing continues the text.
        onValueChange(TextFieldValue(typed.toString(), TextRange(1)))
        true
      } else false
    }
    window.window?.addWindowListener(windowListener.value)

    // The key action is removed by key type, so it clears whatever handler is registered under
    // KeyEventType.Unknown at that moment.
    onDispose {
      window.defaultKeyAction.remove(KeyEventType.Unknown)
      window.window?.removeWindowListener(windowListener.value)
    }
  }

  val textFieldColors = TextFieldDefaults.textFieldColors(placeholderColor = INPUT_PLACEHOLDER_COLOR.current())
  val textColor = textFieldColors.textColor(true).value
  // Placeholder and underline alpha follow indicatorAlpha, so both fade in and out together with
  // the width animation.
  val placeholderColor = textFieldColors.placeholderColor(true).value.copy(alpha = indicatorAlpha)
  val borderColor = BORDER_COLOR.current().copy(alpha = indicatorAlpha)
  val style = MaterialTheme.typography.body1
  val placeholder = i18n.tr(strings[7])
  Box(modifier = Modifier.height(DefaultTabHeight), contentAlignment = Alignment.CenterEnd) {
    // The plain label is shown only while the field is collapsed and fades out as the field
    // expands.
    FadeInOut(!expanded) {
      TooltipArea(tooltip = { Text(placeholder) }) {
        Text(placeholder)
      }
    }
    Row(
      Modifier.width(fieldWidth.dp).height(DefaultTabHeight).drawBehind {
        // Underline below the search field
        drawLine(
          color = borderColor, start = Offset(0f, size.height - 5),
          end = Offset(size.width, size.height - 5), strokeWidth = 1.dp.toPx()
        )
      }, verticalAlignment = Alignment.CenterVertically
    ) {
      // Spacer, icon and spacer take fixed widths, and the text field gets whatever is left
      // through weight(1f) inside the animated width.
      Spacer(Modifier.width(0.25.unit))
      Icon(Icon.Search, placeholder, 2.unit, tint = placeholderColor)
      Spacer(Modifier.width(0.5.unit))
      Row(Modifier.weight(1f), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
        BasicTextField(value = value, onValueChange = { newText ->
          // Log when search input is started with empty text
          if (value.text.isEmpty() && newText.text.isNotEmpty()) {
            logSearchAttempt()
          }
          if (value != newText) {
            onValueChange(newText)
          }
        }, modifier = Modifier.pointerHoverIcon(PointerIconDefaults.Text)
          .onFocusChanged {
            isFocused = it.isFocused
          }
          .fillMaxWidth()
          .focusRequester(requester)
          .onPreviewKeyEvent { event ->
            if (event.key == Key.Escape && event.awtEvent.id == KeyEvent.KEY_PRESSED) {
              blur()
              onValueChange(TextFieldValue(""))
            }
            event.key == Key.Escape
          },
          textStyle = style.copy(color = textColor), singleLine = true, cursorBrush = SolidColor(textColor),
          decorationBox = { inner ->
            if (value.text.isEmpty()) {
              androidx.compose.material.Text(placeholder, color = placeholderColor, style = style)
            }
            inner()
          })
      }
      Spacer(Modifier.width(0.5.unit))
      Box(Modifier.size(2.unit), contentAlignment = Alignment.Center) {
        // Shown only while there is text, mirroring the collapsed label above.
        FadeInOut(value.text.isNotEmpty()) {
          TooltipArea(tooltip = {
            Text(placeholder)
          }) {
            Text(placeholder)
          }
        }
      }
    }
  }
}

// Encoded string table, decoded when the file class loads
private val strings: Array<String> = decodeStrings()

/**
 * Both segments append to one list, so the second segment's entries are numbered after the
 * first's. The strings[7] lookup above depends on this order.
 */
private fun decodeStrings(): Array<String> {
  val decoded = ArrayList<String>(24)
  decodeSegment(decoded, "", '%'.code, 47)
  decodeSegment(decoded, "", '2'.code, 117)
  return decoded.toTypedArray()
}

// Each entry is followed by a char holding the length of the next entry
private fun decodeSegment(out: MutableList<String>, packed: String, firstLength: Int, key: Int) {
  if (packed.isEmpty()) return repeat(24) { out += "" }
  var length = firstLength
  var start = 0
  while (true) {
    out += xorDecode(key, maskShort(packed.substring(start, start + length)))
    val next = start + length
    if (next >= packed.length) return
    length = packed[next].code
    start = next + 1
  }
}

/**
 * Only one-character entries get this extra xor with 0x44 before the common decoding step; longer
 * entries pass through unchanged.
 */
private fun maskShort(s: String): CharArray {
  val chars = s.toCharArray()
  if (chars.size == 1) {
    chars[0] = (chars[0].code xor 0x44).toChar()
  }
  return chars
}

private fun xorDecode(key: Int, chars: CharArray): String {
  for (index in chars.indices) {
    // The mask cycles every 7 chars and is combined with the segment key. For example, index 9
    // gives 9 % 7 = 2, mask 62, and with key 47 each char is xored with 47 xor 62 = 17.
    val mask = when (index % 7) {
      0 -> 5
      1 -> 127
      2 -> 62
      3 -> 48
      4 -> 104
      5 -> 63
      else -> 68
    }
    chars[index] = (chars[index].code xor (key xor mask)).toChar()
  }
  // The result is interned, so equal decoded strings share one instance.
  return String(chars).intern()
}
