/*
 * Shows a full-screen prompt offering a suggested enterprise machine configuration: the company
 * logo, the company name, a server link and, when the config carries HTTPS trust certificates, a
 * lock icon that opens their details. Its texts come from two string tables, strings and
 * lockIconStrings, which are built when the file is loaded by passing chunked data through the
 * prepare and decode helpers at the end of the file. The primary button starts
 * enterprise.launchConfig for the active account in the config manager's coroutine scope and
 * navigates back at once. The other button only navigates back.
 */
package compose.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.accounts.enterprise
import com.jetbrains.toolbox.demo.localAccountManager
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import com.jetbrains.toolbox.demo.localEnterpriseConfigManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.i18n.tra

import components.layout.ViewTopSpacer
import components.layout.DefaultViewContentPaddings

import compose.components.Link
import compose.components.TaggedText
import compose.components.form.ContextHelp
import compose.components.form.FormContent
import compose.components.layout.Zebra
import compose.jewel.NavigateBackHotkeyEffect

import jewel.Button
import jewel.Icon
import jewel.ImageFromDataUrl
import jewel.Label
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Lock

import kotlinx.coroutines.launch

import navigation.localNavigator

// Texts of this view are stored encoded and decoded once when the file is loaded.
private val strings: Array<String> = run {
  // Holds 24 slots, and count is never checked against this size, so both data blocks together
  // must yield at most 24 chunks.
  val decoded = Array(24) { "" }
  var count = 0
  var data = ""
  var length = data.length
  // Each block is a run of chunks: the first chunk's length is this starting value, and every
  // later chunk is preceded by one character whose code is its length.
  var chunkLength = '8'.code
  var index = -1
  var seed = 67
  var secondPart = false
  while (true) {
    // Moves index past the length character, or from -1 to 0 for the first chunk, so the substring
    // starts at the chunk's first character.
    index++
    decoded[count++] = decodeString(seed, prepareString(data.substring(index, minOf(index + chunkLength, data.length))))
    index += chunkLength
    // If more data follows, the character at index is the next chunk's length marker, and the
    // increment at the top of the loop steps past it.
    if (index < length) {
      chunkLength = data[index].code
      continue
    }
    // Once the second block is used up the loop ends; otherwise it switches to the second block,
    // with its own starting length and seed 76, and repeats the same chunk walk.
    if (secondPart) break
    data = ""
    length = data.length
    chunkLength = '%'.code
    index = -1
    seed = 76
    secondPart = true
  }
  decoded
}

// Encoded texts of the lock icon, decoded with their own key.
private val lockIconStrings: Array<String> = run {
  val decoded = Array(2) { "" }
  var count = 0
  val data = ""
  val length = data.length
  var chunkLength = '\u0010'.code
  var index = -1
  while (true) {
    index++
    decoded[count++] = decodeLockIconString(53, prepareLockIconString(data.substring(index, minOf(index + chunkLength, data.length))))
    index += chunkLength
    if (index >= length) break
    chunkLength = data[index].code
  }
  decoded
}

@Composable
fun ProposeEnterpriseConfig(suggestion: ToolboxEnterpriseMachineConfigSuggestion) {
  val navigator = localNavigator.current
  val enterpriseConfigManager = localEnterpriseConfigManager.current
  val accountManager = localAccountManager.current
  val i18n = localI18n.current
  val layoutDirection = LocalLayoutDirection.current
  val enterprise = accountManager.enterprise
  // Collected as Compose state, so the screen recomposes when the active account changes; the
  // value captured here is what the primary button passes on.
  val active = enterprise.activeAccount.collectAsState().value

  NavigateBackHotkeyEffect()

  // Start and end padding come from DefaultViewContentPaddings, resolved by layout direction, and
  // so does bottom padding; top padding is zero and ViewTopSpacer is placed first.
  Column(
    modifier = Modifier
      .fillMaxSize()
      .padding(
        start = DefaultViewContentPaddings.calculateStartPadding(layoutDirection),
        top = 0.unit,
        end = DefaultViewContentPaddings.calculateEndPadding(layoutDirection),
        bottom = DefaultViewContentPaddings.calculateBottomPadding()
      ),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    ViewTopSpacer(MaterialTheme.colors.background)

    Column(
      modifier = Modifier.fillMaxSize(),
      verticalArrangement = Arrangement.spacedBy(1.unit, Alignment.CenterVertically),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      Text(i18n.tr(strings[9]), style = MaterialTheme.typography.h1)

      ImageFromDataUrl(suggestion.config.companyLogoUrl, "", Modifier.size(16.unit))

      // tra receives the template together with a pair binding strings[20] to the company name,
      // and TaggedText renders the result.
      TaggedText(i18n.tra(strings[10], strings[20] to suggestion.config.companyName))

      Row(
        modifier = Modifier,
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.Start
      ) {
        // The lock icon and its certificate popup appear only when the suggested config has at
        // least one trust-store certificate.
        if (suggestion.config.httpsTrustStore.any()) {
          // remember keeps the popup's open state across recompositions; it starts closed and is
          // reset only by the ContextHelp dismiss callback.
          var expanded by remember { mutableStateOf(false) }
          ContextHelp(
            expanded,
            { expanded = true },
            { expanded = false },
            {
              Zebra(1.unit) {
                // Each certificate gets one column with subject, issuer and serial rows, and Zebra
                // groups the columns.
                suggestion.config.httpsTrustStore.forEach { cert ->
                  Column(
                    modifier = Modifier.fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy(0.5.unit, alignment = Alignment.CenterVertically),
                    horizontalAlignment = Alignment.Start
                  ) {
                    FormContent.Keyed(
                      label = i18n.tr("form.cert_equals.label"),
                      help = null,
                      key = cert.subject
                    )

                    FormContent.Keyed(
                      label = i18n.tr("form.cert_issuer.label"),
                      help = null,
                      key = cert.issuer
                    )

                    FormContent.Keyed(
                      label = i18n.tr("form.cert_serial.label"),
                      help = null,
                      key = cert.serial
                    )
                  }
                }
              }
            },
            Modifier.width(396.0.dp)
          ) {
            Icon(
              Icon.Lock,
              i18n.tr(lockIconStrings[0]),
              2.unit,
              boxModifier = Modifier
                .pointerHoverIcon(PointerIconDefaults.Hand).clickable { expanded = true }
            )
          }
        }

        Spacer(modifier = Modifier.width(0.5.unit))

        Link(
          text = suggestion.config.tbeServerUrl,
          url = suggestion.config.tbeServerUrl,
          external = true
        )
      }

      // Passed to Label as it is, without going through i18n.tr like the other texts.
      Label(strings[15], modifier = Modifier.padding(vertical = 2.unit))

      Button(i18n.tr(strings[13]), onClick = {
        enterpriseConfigManager.launch {
          enterprise.launchConfig(enterpriseConfigManager, active, suggestion)
        }
        navigator.back()
      }, primary = true)

      Button(textContent = i18n.tr(strings[8]), onClick = {
        navigator.back()
      })
    }
  }
}

/**
 * Only single-character chunks get this extra XOR with 0x62; longer chunks reach decodeString
 * unchanged.
 */
private fun prepareString(text: String): CharArray {
  val chars = text.toCharArray()
  if (chars.size == 1) {
    chars[0] = (chars[0].code xor 0x62).toChar()
  }
  return chars
}

/**
 * XORs each character with seed xor a key chosen by position modulo 7, so positions 0, 7 and 14
 * share a key; the result is interned, so repeated texts share one pooled String instance.
 */
private fun decodeString(seed: Int, chars: CharArray): String {
  for (i in chars.indices) {
    val key = when (i % 7) {
      0 -> 70
      1 -> 24
      2 -> 83
      3 -> 88
      4 -> 40
      5 -> 67
      else -> 98
    }
    chars[i] = (chars[i].code xor (seed xor key)).toChar()
  }
  return String(chars).intern()
}

/**
 * Counterpart of prepareString for the lock icon table, using 0x5c for single-character chunks.
 */
private fun prepareLockIconString(text: String): CharArray {
  val chars = text.toCharArray()
  if (chars.size == 1) {
    chars[0] = (chars[0].code xor 0x5c).toChar()
  }
  return chars
}

/**
 * Applies the same positional XOR as decodeString but with its own seven keys, and receives seed
 * 53 from the lock icon table builder.
 */
private fun decodeLockIconString(seed: Int, chars: CharArray): String {
  for (i in chars.indices) {
    val key = when (i % 7) {
      0 -> 1
      1 -> 8
      2 -> 86
      3 -> 127
      4 -> 81
      5 -> 90
      else -> 92
    }
    chars[i] = (chars[i].code xor (seed xor key)).toChar()
  }
  return String(chars).intern()
}
