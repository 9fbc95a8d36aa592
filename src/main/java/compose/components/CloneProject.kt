/*
 * Builds a four-entry string table when the file loads and uses it in cloneProject. The table is
 * filled by two decoding passes, each over its own data string with its own key. cloneProject
 * reads the first VCS entry of a project. If there is one, it starts the chosen Toolbox
 * application with a single argument: the remote URL placed between two table entries. If there is
 * none, it logs an error that names the project.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.VcsInfo
import org.tinylog.kotlin.Logger

// Obfuscated string table: the first part is decoded with key 121, the second with key 127.
@Suppress("UNCHECKED_CAST")
private val cloneMenuStrings: Array<String> = run {
    // Slots are filled in order through count, so the two passes together must yield at most four
    // chunks.
    val result = Array<String?>(4) { "" }
    var count = 0
    var data = ""
    var length = data.length
    var chunkLength = '\u0018'.code
    var offset = -1
    var key = 121
    var secondPart = false
    while (true) {
        offset++
        val chunk = data.substring(offset, minOf(offset + chunkLength, data.length))
        // Each pass starts at offset -1, so the increment at the loop top lands on the first
        // chunk. Later increments skip the length character that sits between chunks.
        result[count++] = decodeString(key, prepareChars(chunk))
        offset += chunkLength
        if (offset < length) {
            // The character just after a chunk holds the next chunk's length as its char code.
            chunkLength = data[offset].code
            continue
        }
        // Only two passes exist: the second pass ends the loop, and the first switches to the next
        // data string, key and opening chunk length.
        if (secondPart) break
        data = ""
        length = data.length
        chunkLength = ','.code
        offset = -1
        key = 127
        secondPart = true
    }
    result as Array<String>
}

private fun prepareChars(text: String): CharArray {
    val chars = text.toCharArray()
    // Only one-character chunks get this extra XOR with 0xe, applied before the positional
    // decoding.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0xe).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every seven positions and is XORed with the pass key, so the same
        // character decodes differently at each position.
        val mask = when (index % 7) {
            0 -> 59
            1 -> 71
            2 -> 65
            3 -> 39
            4 -> 48
            5 -> 116
            else -> 14
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

internal suspend fun cloneProject(
    project: ApplicationManagerModelProjectEntry.ProjectJson,
    applicationManager: ApplicationManager,
    item: ToolEntryForCloning
) {
    // Only the first VCS entry is used; the others are ignored.
    val vcsInfo: VcsInfo? = project.vcsInfo.firstOrNull()
    if (vcsInfo == null) {
        Logger.error(cloneMenuStrings[0] + project.name)
        return
    }

    applicationManager.startApplication(
        item.applicationIdAndChannel.applicationId,
        item.applicationIdAndChannel.channelId,
        listOf(cloneMenuStrings[2] + vcsInfo.getRemoteUrl() + cloneMenuStrings[1])
    )
}
