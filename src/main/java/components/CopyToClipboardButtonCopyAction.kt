/*
 * Copies the text produced at click time through the clipboard scope.
 */
package components

internal class CopyToClipboardButtonCopyAction(
    private val scope: CopyToClipboardScope,
    private val textProvider: () -> String,
) : () -> Unit {

    override fun invoke() {
        scope.copy(textProvider())
    }
}
