/*
 * Flips the list's expanded flag at once, then, in a coroutine on the given scope, writes the flag
 * into the stored displayProjectLists map under a fixed key and, if the list is now open, scrolls
 * the lazy list to its header after a short pause. The key comes from a companion table decoded
 * once from length-prefixed, XOR-encoded chunks.
 */
package compose.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Toggles the visibility of the list and stores the new state.
 */
class ProjectsListToggleLambda(
    private val scope: CoroutineScope,
    private val listExpandedState: MutableState<Boolean>,
    private val storageManager: StorageManager,
    private val lazyListState: LazyListState,
    private val headerIndex: Int,
    private val storage: State<Storage>,
) : () -> Unit {
    override fun invoke() {
        listExpandedState.value = listExpandedState.value.not()

        // The coroutine reads listExpandedState.value when it runs rather than a captured value,
        // so after two quick toggles both runs may store the latest flag.
        scope.launch {
            // The map is copied from the storage.value snapshot, not from inside update, so update
            // replaces displayProjectLists with this copy whatever another writer set in between;
            // other keys keep their snapshot values.
            val displayProjectLists = storage.value.displayProjectLists.toMutableMap().also { map ->
                map[strings[1]] = listExpandedState.value
            }
            storageManager.storage.update {
                it.copy(displayProjectLists = displayProjectLists)
            }

            if (listExpandedState.value) {
                // The scroll starts 250 ms after the store; animateScrollToItem suspends in this
                // coroutine, so cancelling the scope stops it.
                delay(250)
                // also scroll it into view if toggled on
                lazyListState.animateScrollToItem(headerIndex)
            }
        }
    }
    private companion object {
        // length-prefixed encoded strings, decoded once
        private val strings: Array<String> = run {
            val result = Array(2) { "" }
            var count = 0
            val packed = ""
            val length = packed.length
            // First chunk length comes from this constant; later lengths are read from the
            // character that precedes each chunk.
            var chunkLength = '/'.code
            var offset = -1
            while (true) {
                offset++
                result[count++] = decode(79, toChars(packed.substring(offset, minOf(offset + chunkLength, packed.length))))
                offset += chunkLength
                if (offset >= length) break
                chunkLength = packed[offset].code
            }
            result
        }

        private fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            // One-character chunks get an extra XOR before decode.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x67).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 96
                    1 -> 30
                    2 -> 118
                    3 -> 35
                    4 -> 26
                    5 -> 17
                    else -> 103
                }
                // Each character is XORed with key xor mask, the mask repeating every seven
                // positions.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            // intern makes equal decoded texts share one String instance.
            return String(chars).intern()
        }
    }
}
