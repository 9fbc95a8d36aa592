package compose.views.tools.components

import com.jetbrains.toolbox.ActionProgress

/** Cancels the running install or update of [progress]. */
internal class InstallProgressAction(private val progress: ActionProgress) : () -> Unit {
    /**
     * Each invocation calls cancel on the same progress object.
     */
    override fun invoke() {
        progress.cancel()
    }
}
