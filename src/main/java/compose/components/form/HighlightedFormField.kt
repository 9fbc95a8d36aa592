/*
 * Holder pairing a form field id with a mutable enabled flag.
 */
package compose.components.form

class HighlightedFormField(
    val id: FormFields = FormFields.None,
    var enabled: Boolean = true
)
