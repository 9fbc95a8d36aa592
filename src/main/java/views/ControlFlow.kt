package views

// Control-flow flags left over in the compiled code, set so that each caller acts as a plain if/else
// (no flags: nothing returns early; with flags, a linked name is not shown a second time as a label).
fun controlFlowFlags(): IntArray? = null
fun flowFlags(): IntArray? = IntArray(0)
/**
 * Ignores the array it is given; calling it changes nothing.
 */
fun storeMarkers(values: Array<String?>) = Unit
