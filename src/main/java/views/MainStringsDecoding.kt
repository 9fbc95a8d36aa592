/*
 * Holds a settable array reference, small getters and setters over Compose state holders, and an
 * XOR routine that turns stored character chunks into strings. decodeMainString passes a chunk
 * through stringToChars, which masks a lone character, and then through decodeString, which XORs
 * each position with the key and a mask chosen by position. The only shared state is the private
 * array, which the two XmlUtilExa overloads read and write.
 */
package views

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

/**
 * Stays null until the one-argument XmlUtilExa stores a value; the getter returns whatever was
 * stored last, null included.
 */
private var XmlUtilExa: Array<String>? = null

fun XmlUtilExa(ss: Array<String>?) {
    XmlUtilExa = ss
}

fun XmlUtilExa(): Array<String>? {
    return XmlUtilExa
}

/**
 * Each helper below only reads or writes the value of the state it is given, so Compose readers of
 * that state see the change.
 */
private fun mainLambda0(state: State<List<ApplicationManagerModelProjectEntry>>): List<ApplicationManagerModelProjectEntry> {
    return state.value
}

private fun mainLambda1(state: MutableState<TextFieldValue>): TextFieldValue {
    return state.value
}

private fun mainLambda2(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    state.value = value
}

private fun mainLambda3(state: MutableState<TextFieldValue>): TextFieldValue {
    return state.value
}

private fun mainLambda4(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    state.value = value
}

private fun mainLambda5(state: MutableState<TextFieldValue>): TextFieldValue {
    return state.value
}

private fun mainLambda6(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    state.value = value
}

private fun mainLambda9(state: MutableState<String>): String {
    return state.value
}

private fun mainLambda10(state: MutableState<String>, s: String) {
    state.value = s
}

private fun enterpriseAuthenticationWarningLambda17(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun enterpriseAuthenticationWarningLambda18(
    state: MutableState<Boolean>,
    enabled: Boolean,
) {
    state.value = enabled
}

private fun authenticationWarningLambda28(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun authenticationWarningLambda29(
    state: MutableState<Boolean>,
    enabled: Boolean,
) {
    state.value = enabled
}

// The string table of MainKt.kt decodes through the helpers of this file.
internal fun decodeMainString(key: Int, chunk: String): String = decodeString(key, stringToChars(chunk))

// Single-character strings get their only character XOR-masked with 0x5e.
private fun stringToChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size == 1) {
        // A lone character is masked twice: here with 0x5e, then at index 0 in decodeString with
        // key xor 13.
        chars[0] = (chars[0].code xor 0x5e).toChar()
    }
    return chars
}

// XOR-decodes the characters in place with the key combined with a repeating 7-value mask.
private fun decodeString(key: Int, encoded: CharArray): String {
    var i = 0
    while (i < encoded.size) {
        // The mask repeats every seven characters, so index 8 gives modulus 1 and is XORed with
        // key xor 32.
        val modulus = i % 7

        val mask = when (modulus) {
            0 -> 13
            1 -> 32
            2 -> 48
            3 -> 49
            4 -> 33
            5 -> 60
            else -> 94
        }

        // toChar keeps only the low 16 bits, so key bits above them have no effect.
        encoded[i] = (encoded[i].code xor (key xor mask)).toChar()
        i++
    }
    // The array comes from toCharArray, so the in-place writes leave the caller's string
    // unchanged.
    return String(encoded).intern()
}
