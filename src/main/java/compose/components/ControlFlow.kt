package compose.components

// Control-flow flags left over in the compiled code: null makes each caller act as a plain if/else.
fun controlFlags(): IntArray? = null
