/*
 * Holds reusable composable lambdas for onboarding wizard steps and a miniature theme preview
 * built from sized, rounded, coloured boxes.
 */
package compose.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import compose.components.WizardScope
import compose.components.layout.Zebra

import jewel.getUnit

/**
 * The first wizard step renders nothing.
 */
internal val onboardingFirstStep: @Composable (WizardScope.() -> Unit) = { }

/**
 * Delegates to Configure, passing the wizard scope as its argument.
 */
internal val onboardingConfigureStep: @Composable (WizardScope.() -> Unit) = {
    Configure(this)
}

// A short primary bar followed by a longer secondary bar, drawn like a line of text.
internal val themePreviewLine: @Composable (() -> Unit) = {
    Box(Modifier.background(MaterialTheme.colors.primary, RoundedCornerShape(1.dp)).size(getUnit(4), getUnit(0.5)))
    Box(Modifier.background(ThemeItemSecondaryTextColor.current, RoundedCornerShape(1.dp)).size(getUnit(7.5), getUnit(0.5)))
}

/**
 * A rounded primary square, followed by Zebra with half a unit as its first argument and the line
 * preview as its content.
 */
internal val themePreviewList: @Composable (() -> Unit) = {
    Box(Modifier.background(MaterialTheme.colors.primary, RoundedCornerShape(getUnit(1))).size(getUnit(2)))
    Zebra(getUnit(0.5), content = themePreviewLine)
}
