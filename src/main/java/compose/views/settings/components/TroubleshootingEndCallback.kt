/*
 * Adapts a plain lambda into a Function0 that calls it on invoke.
 */
package compose.views.settings.components

internal class TroubleshootingEndCallback(
    private val onTroubleshootEnd: () -> Unit,
) : Function0<Unit> {

    override fun invoke() {
        onTroubleshootEnd()
    }
}
