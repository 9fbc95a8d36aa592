package compose.views.settings.components

// Control-flow flags left over in the compiled code; they carry no behaviour.
fun flowGuard(): Int = 0
/**
 * Always false, whatever setXmlUtilFlag was given, because that setter discards its value.
 */
fun xmlUtilFlag(): Boolean = false
fun setXmlUtilFlag(value: Boolean) = Unit
