/*
 * Holds a composable lambda that draws EuaText with no arguments.
 */
package compose.views

import androidx.compose.runtime.Composable
import compose.components.EuaText

val EndUserAgreementLambda1: @Composable () -> Unit = {
  EuaText()
}
