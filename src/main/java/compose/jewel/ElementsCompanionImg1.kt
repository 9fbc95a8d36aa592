/*
 * Starts an asynchronous load of an external resource and stores the loaded bytes into shared
 * Compose state.
 */
package compose.jewel

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ExternalResourceLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class `ElementsCompanionImg1`(
    private val scope: CoroutineScope,
    private val data: MutableState<ByteArray>,
    private val resourceLoader: ExternalResourceLoader,
    private val src: String,
) {
    fun invokeSuspend() {
        // The call returns at once. The coroutine runs in the given scope, and a null load result
        // leaves data unchanged.
        scope.launch { resourceLoader.load(src)?.let { data.value = it } }
    }
}
