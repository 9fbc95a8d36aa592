/*
 * Holds a composable lambda that draws Controls with no arguments.
 */
package compose.views

import androidx.compose.runtime.Composable

val KitchenSinkLambda1: @Composable () -> Unit = {
  Controls()
}
