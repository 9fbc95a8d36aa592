package jewel

// Control-flow counters and flags left over in the compiled code; they hold no state, and at zero every caller takes its plain path.
fun readCounter(): Int = 0
/**
 * Discards value, so readCounter keeps returning 0.
 */
fun writeCounter(value: Int) = Unit
fun readFlag(): Int = 0
fun accessCount(): Int = 0
fun setAccessCount(value: Int) = Unit
fun xmlUtilCount(): Int = 0
fun flowFlag(): Int = 0
fun controlFlowFlag(): Int = 0
