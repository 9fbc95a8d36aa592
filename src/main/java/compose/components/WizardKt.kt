/*
 * Builds a multi-step wizard screen in Compose. A top row holds back and skip actions, the middle
 * cross-fades the current step's content, and the bottom has a continue button and a row of dots.
 * The caller owns the step index: `Wizard` only reads it and reports moves through `onStepChanged`
 * or `onFinished`, so the caller must pass the new index back in. A remembered `WizardScope` gives
 * step content and buttons `goBack`, `goForward` and a height-based scaling helper. Default button
 * labels come from translation keys that are rebuilt from stored character data when the file
 * loads.
 */
package compose.components

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n

import components.layout.ViewTopSpacer

import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import compose.components.layout.Zebra
import compose.jewel.BoxWithHotkey
import compose.navigation.NavigateBack

import jewel.Button
import jewel.DropdownItem
import jewel.IconButton
import jewel.NoIndication
import jewel.Select
import jewel.icons.Icon
import jewel.icons.icon.Expand
import jewel.unit
import unnamed.APP_WINDOW_HEIGHT

import kotlinx.coroutines.delay

import unnamed.BORDER_COLOR
import unnamed.DIVIDER_COLOR

/**
 * Top and bottom paddings are scaled by window height inside `Wizard`. The horizontal padding is
 * not scaled, and it also narrows `WizardSelect`'s dropdown.
 */
val DefaultWizardTopPadding = 3.unit
val DefaultWizardBottomPadding = 4.unit
val DefaultWizardHorizontalPadding = 5.unit
/**
 * In milliseconds. It times the step crossfade and the dot colour change, and a third of it delays
 * the continue-label update.
 */
private const val DefaultAnimationDuration = 250
private val DefaultWizardNavigatorHeight = 2.5.unit

@Composable
fun Wizard(
  steps: List<WizardStepItem>,
  currentStepIndex: Int,
  onStepChanged: (Int) -> Unit,
  onFinished: (Int) -> Unit,
  modifier: Modifier = Modifier,
  gradual: Boolean = true,
) {
  val window = LocalApplicationWindow.current
  val i18n = LocalI18n.current
  // The scope below is remembered once, so its lambdas would otherwise keep the first index. This
  // state lets `goBack` and `goForward` read the latest index.
  val currentStepIndexState by rememberUpdatedState(currentStepIndex)
  val scope = remember {
    object : WizardScope {
      /**
       * The window height divided by `APP_WINDOW_HEIGHT`, computed once per scope and not updated
       * on resize. With no window the ratio is 1. A window at 75% of that height gives 0.75, so
       * `8.withVerticalRatio()` becomes 6f.
       */
      private val verticalRatio = (window.window?.size?.height ?: APP_WINDOW_HEIGHT) / APP_WINDOW_HEIGHT.toFloat()

      override fun Int.withVerticalRatio(): Float {
        return verticalRatio * this.toFloat()
      }

      override fun goBack() {
        // Clamped at 0, so going back from the first step reports 0 again instead of -1.
        onStepChanged((currentStepIndexState - 1).coerceAtLeast(0))
      }

      override fun goForward() {
        // On the last step, moving forward calls `onFinished` with that index instead of changing
        // steps.
        if (currentStepIndexState == steps.size - 1) {
          onFinished(currentStepIndexState)
        } else {
          onStepChanged((currentStepIndexState + 1).coerceAtMost(steps.size - 1))
        }
      }
    }
  }

  // A null label falls back to the translated default continue text.
  val normalizeContinueButtonText = remember {
    { text: String? -> text ?: i18n.tr(continueButtonTextKey) }
  }

  with(scope) {
    Column(
      modifier = modifier.fillMaxSize(),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      ViewTopSpacer(MaterialTheme.colors.background)
      Column(
        modifier = Modifier.padding(
          top = DefaultWizardTopPadding.value.toInt().withVerticalRatio().dp,
          start = DefaultWizardHorizontalPadding,
          bottom = DefaultWizardBottomPadding.value.toInt().withVerticalRatio().dp,
          end = DefaultWizardHorizontalPadding
        ).fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        // `steps` must be non-empty and `currentStepIndex` must be within its bounds, or this
        // indexing throws.
        val step = steps[currentStepIndex]

        // Remembered without a key, so the label is kept across step changes. Only the
        // `LaunchedEffect` below replaces it.
        var buttonTextState by remember {
          mutableStateOf(normalizeContinueButtonText(step.continueButton.buttonText))
        }

        Box(
          modifier = Modifier.fillMaxWidth()
        ) {
          // The two `FadeInOut` blocks swap the navigator and an empty spacer, so the top row
          // animates when a step gains or loses back or skip buttons.
          val hasBottomContent = step.backButton != null || step.skipButton != null

          FadeInOut(hasBottomContent) {
            WizardNavigator(
              step.backButton,
              step.skipButton
            )
          }
          FadeInOut(!hasBottomContent) {
            Spacer(Modifier)
          }
        }

        Spacer(Modifier.height(8.withVerticalRatio().dp))

        // `weight(1f)` gives the step content all the height left after the navigator, the
        // spacers, the button and the pager.
        Column(
          modifier = Modifier.weight(1f).fillMaxWidth()
        ) {
          // Keyed by the index. While the transition runs, both the old and the new step are
          // composed, and each receives the wizard scope.
          Crossfade(currentStepIndex, animationSpec = defaultTween(DefaultAnimationDuration)) { target ->
            steps[target].content(this@with)
          }
        }

        Spacer(Modifier.height(28.withVerticalRatio().dp))
        Column(
          modifier = Modifier.fillMaxWidth(),
          horizontalAlignment = Alignment.CenterHorizontally
        ) {
          // A step's own `onClick` replaces the default `goForward`. Either one runs with the
          // `WizardScope` from `with(scope)` as its receiver.
          val handleClick: WizardScope.() -> Unit = step.continueButton.onClick ?: { goForward() }

          WizardButton(buttonTextState, onClick = { handleClick() })
          Spacer(Modifier.height(26.withVerticalRatio().dp))

          WizardPager(
            currentStepIndex,
            steps.size,
            gradual
          )
        }

        // Restarts only when the label text changes. It waits 250 / 3 = 83 ms and then swaps the
        // label, so the new text appears partway through the crossfade.
        LaunchedEffect(step.continueButton.buttonText) {
          delay(DefaultAnimationDuration / 3L)
          buttonTextState = normalizeContinueButtonText(step.continueButton.buttonText)
        }
      }
    }
  }
}

@Composable
fun WizardHeader(
  text: String,
  modifier: Modifier = Modifier
) {
  Text(
    text = text,
    modifier = modifier,
    textAlign = TextAlign.Center,
    lineHeight = 30.sp,
    style = MaterialTheme.typography.h1.copy(fontSize = 25.sp)
  )
}

@Composable
fun WizardButton(
  text: String,
  onClick: () -> Unit,
  primary: Boolean = true
) {
  Button(
    text,
    onClick,
    minHeight = 4.unit,
    contentPadding = PaddingValues(horizontal = 5.unit),
    primary = primary
  )
}

@Composable
fun <T> WizardSelect(
  items: List<DropdownItem<T>>,
  selectedValue: T,
  onSelectedChange: (T) -> Unit
) {
  // Each item keeps its value but has its content wrapped in a row that fills the width and has a
  // minimum height.
  val localItems = items.map { item ->
    DropdownItem(
      item.value,
      customContent = {
        Row(
          modifier = Modifier.heightIn(min = 2.25.unit).weight(1f),
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.Start
        ) {
          item.content(this)
        }
      }
    )
  }
  Select(
    localItems,
    selectedValue,
    onSelectedChange,
    modifier = Modifier.border(
      1.dp,
      BORDER_COLOR.current,
      RoundedCornerShape(0.5.unit)
    ).padding(1.5.unit),
    dropdownMenuModifier = Modifier.width(440.dp - DefaultWizardHorizontalPadding * 2)
  )
}

@Composable
fun WizardScope.WizardNavigator(
  backButton: WizardAction? = null,
  skipButton: WizardAction? = null
) {
  val i18n = LocalI18n.current
  Row(
    modifier = Modifier.heightIn(min = DefaultWizardNavigatorHeight).fillMaxWidth(),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.CenterVertically
  ) {
    Box {
      // A null action leaves this `Box` empty but still placed. `SpaceBetween` therefore keeps the
      // skip link on the right.
      if (backButton is WizardAction) {
        val text = backButton.buttonText ?: i18n.tr(lookupStrings[37])

        // A custom `onClick` replaces `goBack`. The same handler serves both the `NavigateBack`
        // hotkey and the icon button.
        val handleClick: WizardScope.() -> Unit = backButton.onClick ?: { goBack() }

        BoxWithHotkey(NavigateBack, text, { handleClick() }) {
          // The expand icon is rotated 180 degrees. It is square, with the navigator height on
          // both sides.
          IconButton(
            Icon.Expand,
            DefaultWizardNavigatorHeight,
            DefaultWizardNavigatorHeight,
            text,
            { handleClick() },
            Modifier.rotate(180f)
          )
        }
      }
    }
    Box {
      if (skipButton is WizardAction) {
        val text = skipButton.buttonText ?: i18n.tr(lookupStrings[3])

        // By default skip calls `goForward`, which finishes the wizard when used on the last step.
        val handleClick: WizardScope.() -> Unit = skipButton.onClick ?: { goForward() }

        LinkButton(
          text,
          { handleClick() },
          textStyle = MaterialTheme.typography.body1
        )
      }
    }
  }
}

@Composable
fun WizardPager(
  selectedIndex: Int,
  count: Int,
  gradual: Boolean = true,
  onClick: ((Int) -> Unit)? = null
) {
  Zebra(1.unit, vertical = false) {
    // When `gradual` is true, every dot up to and including the selected one is filled:
    // `selectedIndex` 2 with `count` 5 fills dots 0, 1 and 2. Otherwise only the selected dot is
    // filled, and the other dots are clickable.
    for (i in 0 until count) {
      if (gradual) {
        WizardPagerStep(i <= selectedIndex)
      } else {
        WizardPagerStep(
          i == selectedIndex,
          Modifier
            .pointerHoverIcon(
              if (i == selectedIndex) PointerIconDefaults.Default else PointerIconDefaults.Hand
            )
            .clickable(remember { MutableInteractionSource() }, NoIndication) {
              if (i != selectedIndex) onClick?.invoke(i)
            },
        )
      }
    }
  }
}

@Composable
fun WizardPagerStep(
  selected: Boolean,
  modifier: Modifier = Modifier,
  circleModifier: Modifier = Modifier
) {
  val targetColor = if (selected) {
    MaterialTheme.colors.primary
  } else {
    DIVIDER_COLOR.current
  }

  // The colour animates toward the target over 250 ms whenever `selected` flips.
  val color by animateColorAsState(targetColor, defaultTween(DefaultAnimationDuration))

  Box(
    modifier = modifier.size(1.unit),
    contentAlignment = Alignment.Center,
  ) {
    Surface(
      modifier = circleModifier.size(0.75.unit),
      shape = MaterialTheme.shapes.small.copy(CornerSize(50)),
      color = color
    ) {}
  }
}

// Encoded translation keys, decoded once when the file is loaded.
private val lookupStrings: Array<String?> = run {
  // Thirty-eight slots are pre-filled. Only the slots the loop writes are replaced.
  val strings = Array<String?>(38) { "" }
  var count = 0
  var data = ""
  var length = data.length
  // Each pass decodes `chunkLength` characters starting just after `position`. The character right
  // after that chunk gives the next chunk's length. When the first segment runs out, a second
  // segment is read with its own key and starting length, and the loop stops after it.
  var chunkLength = 28
  var key = 31
  var position = -1
  var lastPart = false
  while (true) {
    position++
    strings[count++] = decodeString(key, toXorChars(data.substring(position, minOf(position + chunkLength, data.length))))
    position += chunkLength
    if (position < length) {
      chunkLength = data[position].code
      continue
    }
    // `lastPart` stops the loop only after the second segment has also been read.
    if (lastPart) break
    lastPart = true
    data = ""
    length = data.length
    chunkLength = 'J'.code
    key = 84
    position = -1
  }
  strings
}

/**
 * Built the same way as the other keys, but with its own key, masks and single-character rule.
 */
private val continueButtonTextKey: String = decodeContinueKey(21, toContinueKeyChars(""))

private fun toXorChars(string: String): CharArray {
  val data = string.toCharArray()
  // A one-character chunk gets an extra XOR with 0x47 before the main decode step.
  if (data.size == 1) data[0] = Char(data[0].code xor 0x47)
  return data
}

private fun decodeString(
  key: Int,
  data: CharArray
): String {
  var mask = 0
  var combined = 0
  for (i in data.indices) {
    // The mask cycles through seven values by position, so the same character decodes differently
    // depending on its index modulo 7.
    mask = when (i % 7) {
      0 -> 59
      1 -> 31
      2 -> 120
      3 -> 84
      4 -> 120
      5 -> 117
      else -> 71
    }
    // Each character is XORed with the pass key XORed with the position mask.
    combined = key xor mask
    data[i] = Char(data[i].code xor combined)
  }
  // `intern()` returns the pooled canonical instance of the decoded string.
  return String(data).intern()
}

private fun toContinueKeyChars(string: String): CharArray {
  val data = string.toCharArray()
  // The same single-character rule as `toXorChars`, but using 0x70.
  if (data.size == 1) data[0] = Char(data[0].code xor 0x70)
  return data
}

private fun decodeContinueKey(
  key: Int,
  data: CharArray
): String {
  var mask = 0
  var combined = 0
  for (i in data.indices) {
    // The same seven-position mask cycle as `decodeString`, with this decoder's own values.
    mask = when (i % 7) {
      0 -> 29
      1 -> 10
      2 -> 24
      3 -> 29
      4 -> 36
      5 -> 98
      else -> 112
    }
    combined = key xor mask
    data[i] = Char(data[i].code xor combined)
  }
  return String(data).intern()
}
