package compose.components.layout

/** No-op lambda used by ItemMenu. */
private val ItemMenuLambda2: () -> Unit = {}
