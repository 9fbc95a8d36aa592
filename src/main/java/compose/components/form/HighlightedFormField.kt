package compose.components.form

class HighlightedFormField(
    val id: FormFields,
    var enabled: Boolean = true
)
