package compose.views

// Control-flow flags left over in the compiled code, set so that no group is skipped after it was drawn.
fun groupSkipFlag(): Boolean = false
/**
 * Returns true, while groupSkipFlag returns false and the Int flags return zero.
 */
fun groupReturnFlag(): Boolean = true
fun controlFlag(): Int = 0
fun iconFlowFlag(): Int = 0
fun columnFlowFlag(): Int = 0
