/*
 * Two top-level composable lambdas, each rendering ExternalIconContent, stored as reusable values.
 */
package compose.jewel

import androidx.compose.runtime.Composable

internal val firstExternalIconContent: @Composable () -> Unit = {
    ExternalIconContent()
}

internal val secondExternalIconContent: @Composable () -> Unit = {
    ExternalIconContent()
}
