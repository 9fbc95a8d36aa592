/*
 * Renders the scaffold body for the screen that the window's navigator currently holds. Content
 * observes navigator.current as Compose state and wraps the screen in a SaveableStateProvider
 * keyed by the screen id. It then passes the screen state, the model state and the update state to
 * ScreenContentLambda, which picks the view to show.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.SaveableStateHolder

import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo

internal class ScaffoldContentLambda(
    private val toolboxWindow: ToolboxWindow,
    private val stateHolder: SaveableStateHolder,
    private val state: State<ModelJson>,
    private val updates: State<UpdateInfo>,

) {


    @Composable
    fun Content(values: PaddingValues) {
        val keys = getFlags()

        val current = toolboxWindow.navigator.current.collectAsState()
        current.value.id.let {
            // Keying by id gives each screen its own saved-state scope, so rememberSaveable values
            // survive navigating away and back; screens that share an id also share that scope.
            stateHolder.SaveableStateProvider(it) {
                ScreenContentLambda(
                    current,
                    toolboxWindow,
                    state,
                    updates
                ).Content()

            }

        }
    }



    companion object {
        /**
         * Computed once when the companion object is initialised, by passing a char array through
         * toXorCharArray and then decryptToString.
         */
        private val decodedString: String = decryptToString(77, "".toXorCharArray())
        private fun String.toXorCharArray(): CharArray {
            val toCharArray = toCharArray()
            // Only a one-character array is altered here; arrays of any other length are returned
            // as they are.
            if (toCharArray.size == 1) toCharArray[0] = (toCharArray[0].code xor 117).toChar()
            return toCharArray
        }

        // XORs the characters in place with the key and a seven-value rotating mask
        private fun decryptToString(key: Int, charArray: CharArray): String {
            var i = 0
            val size = charArray.size
            while (true) {
                if (size <= i) {
                    return String(charArray).intern()
                }
                charArray[i] = (charArray[i].code xor (key xor when (i % 7) {
                    0 -> 37
                    1 -> 22
                    2 -> 113
                    3 -> 90
                    4 -> 103
                    5 -> 121
                    else -> 117
                })).toChar()
                i++
            }
        }
    }
}
