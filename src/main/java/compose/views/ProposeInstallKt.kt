/*
 * Shows a confirmation screen for installing a remote feed item, with its icon, a localized label
 * with name and version, its download size, and two buttons. The navigator, feed manager and i18n
 * source come from composition locals. The confirm button starts installation in a coroutine and
 * moves straight to the main screen, while the other button goes back. Text keys are taken by
 * index from a private table that decodeStrings builds once, running each chunk through prepareKey
 * and then decryptString.
 */
@file:JvmName("ProposeInstallKt")

package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.localFeedjetManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.i18n.tra
import components.layout.DefaultViewContentPaddings
import compose.components.decorations.SecondaryText
import compose.jewel.NavigateBackHotkeyEffect
import jewel.Button
import jewel.ImageFromDataUrl
import jewel.Label
import jewel.getUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import navigation.Screen
import navigation.localNavigator

@Composable
@Suppress("FunctionName")
fun ProposeInstall(item: RemoteFeedItem) {
    // Locals are read here during composition because `.current` can only be called from
    // composable code, and the click lambdas below run outside it.
    val navigator = localNavigator.current
    val feedjetManager = localFeedjetManager.current
    val i18n = localI18n.current

    NavigateBackHotkeyEffect()

    Column(
        modifier = Modifier.fillMaxSize().padding(DefaultViewContentPaddings),
        verticalArrangement = Arrangement.spacedBy(getUnit(1), Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ImageFromDataUrl(item.iconUrl, "", Modifier.size(getUnit(16)))
        // Every index used into strings must stay below 14, the size of the table.
        Label(tra(i18n, strings[6], strings[11] to item.name, strings[8] to item.version))
        SecondaryText(humanFileSize(item.downloadSize))
        // Navigation does not wait for installFeedjet, so the main screen appears before
        // installation finishes. The GlobalScope job keeps running after this screen leaves
        // composition.
        Button(i18n.tr(strings[10]), onClick = {
            GlobalScope.launch {
                feedjetManager.installFeedjet(item)
            }
            navigator.navigate(Screen.Main)
        }, primary = true)
        Button(i18n.tr(strings[0]), onClick = { navigator.back() })
    }
}

private val strings = decodeStrings()

// Decodes the string table from two encoded sources, each a sequence of length-prefixed chunks.
private fun decodeStrings(): Array<String> {
    // Each decoded chunk fills the next slot, so both passes together may yield at most 14 chunks.
    val result = Array<String?>(14) { "" }
    var index = 0
    var encrypted = ""
    var length = encrypted.length
    var chunkLength = 6
    var position = -1
    var seed = 58
    var secondPass = false

    // With chunkLength 6 and position -1, position becomes 0 and the chunk is chars 0 to 5.
    // Position then moves to 6, and that char's code sets the next chunk's length.
    while (true) {
        position++
        val chunk = encrypted.substring(position, minOf(position + chunkLength, encrypted.length))
        result[index++] = decryptString(seed, prepareKey(chunk))
        position += chunkLength
        if (position < length) {
            chunkLength = encrypted[position].code
            continue
        }
        // Once the first source runs out, the second source is loaded with its own seed and first
        // length, and running out a second time ends the loop.
        if (secondPass) {
            break
        }
        encrypted = ""
        length = encrypted.length
        chunkLength = 28
        position = -1
        seed = 107
        secondPass = true
    }

    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

private fun prepareKey(encrypted: String): CharArray {
    val keyChars = encrypted.toCharArray()

    // Only single-char chunks get this extra XOR before decryptString.
    if (keyChars.size == 1) {
        keyChars[0] = (keyChars[0].code xor 112).toChar()
    }

    return keyChars
}

/**
 * Each char is XORed in place with seed XOR a key value that repeats every 7 positions.
 */
private fun decryptString(seed: Int, data: CharArray): String {
    val length = data.size

    for (index in 0 until length) {
        val keyValue = when (index % 7) {
            0 -> 83
            1 -> 28
            2 -> 74
            3 -> 119
            4 -> 28
            5 -> 76
            else -> 112
        }
        data[index] = (data[index].code xor (seed xor keyValue)).toChar()
    }

    // intern returns the pooled instance, so equal results share one object.
    return String(data).intern()
}
