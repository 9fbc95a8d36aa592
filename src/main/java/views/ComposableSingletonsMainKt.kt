/*
 * Holds a composable lambda that shows the Services tab title in the given text style, followed by
 * the services callout.
 */
package views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

import com.jetbrains.toolbox.Tab

import compose.components.ServicesCallout

import navigation.getTitle

object ComposableSingletonsMainKt {
    internal val lambda_1: @Composable (TextStyle) -> Unit = { style: TextStyle ->
        Text(Tab.Services.getTitle(), style = style)
        ServicesCallout()
    }
}
