/*
 * Exposes a callback that takes no arguments and does nothing.
 */
package compose.views

val KitchenSink9RenderRowLambda: () -> Unit = {}
