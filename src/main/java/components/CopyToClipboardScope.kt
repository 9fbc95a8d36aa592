/*
 * Declares copy(text), the single operation a CopyToClipboardScope offers to callers that have
 * text to copy.
 */
package components

interface CopyToClipboardScope {
    fun copy(text: String)
}
