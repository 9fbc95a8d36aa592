/*
 * Shows a warning icon that opens a context-help popup with a message built from the enterprise
 * config's company name, followed by a link that starts enterprise authentication for that config.
 * The popup text, the icon label and the link label come from private string tables. Those tables
 * are built lazily: a packed string is split into segments by splitSegments, each segment is
 * passed through an unmask step, and then a position-dependent XOR decode step produces the
 * string.
 */
package views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.accounts.enterprise
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.tra
import compose.components.Link
import compose.components.form.ContextHelp
import jewel.IconButton
import jewel.body3
import jewel.icons.Icon
import jewel.icons.icon.Warning
import jewel.unit

import kotlinx.coroutines.launch

import unnamed.WARNING_TEXT_COLOR

@Composable
internal fun EnterpriseAuthenticationWarning(actualConfig: TbeMachineConfig) {
	// Local to this composition and starts collapsed; the icon button and ContextHelp's show
	// callback set it true, and the hide callback sets it false.
	var expandedState by remember { mutableStateOf(false) }
	val accountManager = LocalAccountManager.current
	val enterpriseAccountProvider = accountManager.enterprise
	val i18n = LocalI18n.current

	ContextHelp(
		expandedState,
		{ expandedState = true },
		{ expandedState = false },
		{
			Column {
				// Entry 5 is passed as the text key, with entry 1 paired with the company name, so
				// the message follows actualConfig.
				Text(i18n.tra(enterpriseWarningStrings3[5], enterpriseWarningStrings3[1] to actualConfig.companyName))
			}
		},
		textStyle = LocalTextStyle.current,
	) {
		// The icon's click opens the same popup as ContextHelp's own show callback.
		IconButton(
			Icon.Warning,
			2.25.unit,
			3.unit,
			i18n.tr(enterpriseWarningStrings4[1]),
			{ expandedState = true },
			tint = WARNING_TEXT_COLOR.current,
		)
	}
	Spacer(Modifier.width(1.unit))
	// The click calls authenticate inside a coroutine launched from accountManager, so the suspend
	// work stays off the click handler and runs in that manager's scope.
	Link(
		i18n.tr(strings[32]),
		onClick = { accountManager.launch { enterpriseAccountProvider.authenticate(actualConfig) } },
		enabled = true,
		style = MaterialTheme.typography.body3,
	)
}

/**
 * Has 33 slots, and this file reads only index 32, for the link label.
 */
private var strings: Array<String> = Array(33) { "" }

/**
 * Built on first access: segments from two packed sources are appended in order, each decoded with
 * its own key (105, then 8), so the indices used above count across both groups.
 */
private val enterpriseWarningStrings3: Array<String> by lazy {
	val values = ArrayList<String>(7)
	splitSegments("", 27).mapTo(values) { decodeContextHelpText(105, unmaskContextHelpText(it)) }
	splitSegments("", 76).mapTo(values) { decodeContextHelpText(8, unmaskContextHelpText(it)) }
	values.toTypedArray()
}

private val enterpriseWarningStrings4: Array<String> by lazy {
	// Uses the same split-unmask-decode pipeline as the table above, but with the icon-button
	// variants and key 66.
	splitSegments("", 37).map { decodeIconButtonText(66, unmaskIconButtonText(it)) }.toTypedArray()
}

// Splits a packed table: each segment after the first is prefixed by a character holding its length.
private fun splitSegments(packed: String, firstLength: Int): List<String> {
	// An empty input yields seven empty segments instead of running the loop, so callers still get
	// a list they can index.
	if (packed.isEmpty()) return List(7) { "" }
	val result = ArrayList<String>()
	var length = firstLength
	var index = -1
	// Example: "abc" followed by a char with code 2 and then "de", with firstLength 3, gives "abc"
	// and then "de", returning once index reaches the end at 6.
	while (true) {
		index++
		result += packed.substring(index, index + length)
		index += length
		if (index >= packed.length) {
			return result
		}
		// The length character is read here and skipped by the index++ at the top of the next
		// pass, so the next segment starts just after it.
		length = packed[index].code
	}
}

private fun unmaskContextHelpText(text: String): CharArray {
	val chars = text.toCharArray()
	if (chars.size == 1) {
		// Only a one-character segment gets this extra XOR with 0x2b; longer segments pass through
		// unchanged.
		chars[0] = (chars[0].code xor 0x2b).toChar()
	}
	return chars
}

private fun decodeContextHelpText(key: Int, chars: CharArray): String {
	for (index in chars.indices) {
		val salt = when (index % 7) {
			0 -> 79
			1 -> 96
			2 -> 86
			3 -> 51
			4 -> 127
			5 -> 65
			else -> 43
		}
		// Each char is XORed with key xor salt[index % 7]; for key 105 at position 8 the salt is
		// 96, so the mask is 105 xor 96 = 9.
		chars[index] = (chars[index].code xor (key xor salt)).toChar()
	}
	// Interning returns the canonical instance, so equal decoded strings share one object.
	return String(chars).intern()
}

private fun unmaskIconButtonText(text: String): CharArray {
	val chars = text.toCharArray()
	if (chars.size == 1) {
		// This is the same single-character rule as unmaskContextHelpText, with 0x16 as the mask.
		chars[0] = (chars[0].code xor 0x16).toChar()
	}
	return chars
}

private fun decodeIconButtonText(key: Int, chars: CharArray): String {
	for (index in chars.indices) {
		val salt = when (index % 7) {
			0 -> 92
			1 -> 77
			2 -> 19
			3 -> 89
			4 -> 97
			5 -> 31
			else -> 22
		}
		// This is the same per-position XOR scheme as decodeContextHelpText, with its own salt
		// cycle of seven values.
		chars[index] = (chars[index].code xor (key xor salt)).toChar()
	}
	return String(chars).intern()
}
