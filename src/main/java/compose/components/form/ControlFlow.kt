package compose.components.form

// Control-flow flags left over in the compiled code: zero makes each caller act as a plain if/else.
fun contextHelpFlagA(): Int = 0
/**
 * Also returns zero, like contextHelpFlagA.
 */
fun contextHelpFlagB(): Int = 0
