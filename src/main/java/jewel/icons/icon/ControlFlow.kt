package jewel.icons.icon

// Control-flow flag left over in the compiled code: no access counting.
fun shouldCountAccess(): Boolean = false
