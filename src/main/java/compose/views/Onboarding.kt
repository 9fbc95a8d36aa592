/*
 * Builds the first-run wizard from three WizardStepItems and hands it to Wizard with the current
 * step index. The start index comes from the onboarding manager's saved technical step, clamped to
 * the list. Each change goes through SaveTechnicalStep and then into local state. The statistics
 * choice is one MutableState passed to both the agreement content and its accept action, so they
 * share one value. Configure writes the picked theme straight into the settings flow, and
 * ThemePreview draws each choice under its own JewelTheme.
 */
package compose.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalEndUserAgreementManager
import com.jetbrains.toolbox.demo.LocalOnboardingManager
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import compose.components.EuaText
import compose.components.Wizard
import compose.components.WizardAction
import compose.components.WizardScope
import compose.components.WizardStepItem

import jewel.Checkbox
import jewel.JewelTheme
import jewel.unit

import kotlinx.coroutines.flow.update

import navigation.LocalNavigator

import unnamed.BORDER_COLOR
import unnamed.FeatureColor

// The first-run wizard: a welcome, the end-user agreement (with the choice on statistics) and the configuration.
// It starts on the step it was left on; finishing it leads on to the main screen.
@Composable
fun Onboarding() {
    val onboardingManager = LocalOnboardingManager.current
    val endUserAgreementManager = LocalEndUserAgreementManager.current
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val window = LocalApplicationWindow.current
    val navigator = LocalNavigator.current
    val coroutineScope = rememberCoroutineScope()
    // remember keeps the user's toggle across recompositions instead of resetting it to the stored
    // statistics setting on each pass.
    val allowStatsState = remember { mutableStateOf(settingsManager.settings.value.statistics.enabled) }
    // The step list is built once, so every step keeps the same action objects and the same
    // allowStatsState for the life of the screen.
    val steps = remember {
        // the content class is called as a composable function: the compiler does not make its instances composable lambdas
        val agreementContent = EndUserAgreementContent(allowStatsState)
        // Steps are ordered welcome, agreement, configure; these indices 0 to 2 are what
        // currentStep and the saved technical step refer to. Only the agreement step has a skip
        // button.
        listOf(
            WizardStepItem(onboardingFirstStep, WizardAction(onClick = ContinueStep)),
            WizardStepItem(
                { agreementContent(this) },
                WizardAction(onClick = AcceptAgreementStep(endUserAgreementManager, settingsManager, allowStatsState)),
                backButton = WizardAction(),
                skipButton = WizardAction(onClick = HideWindowStep(window, coroutineScope, statisticsManager)),
            ),
            WizardStepItem(onboardingConfigureStep, WizardAction(onClick = ContinueStep), backButton = WizardAction()),
        )
    }
    // A saved step outside the list is clamped: with three steps, a stored 5 becomes 2 and a
    // stored -1 becomes 0.
    var currentStep by remember { mutableStateOf(onboardingManager.currentTechnicalStep.coerceIn(0, steps.lastIndex)) }
    // Remembered, so one SaveTechnicalStep instance serves every step change.
    val saveStep = remember { SaveTechnicalStep(onboardingManager) }
    // The step the wizard reports is first passed to saveStep, then stored in currentStep, whose
    // change recomposes the wizard at the new index. onFinished is remembered so the same object
    // is passed on every recomposition.
    Wizard(
        steps,
        currentStep,
        onStepChanged = { step ->
            saveStep(step)
            currentStep = step
        },
        onFinished = remember { FinishOnboarding(onboardingManager, navigator) },
    )
}

/**
 * Plain accessors of the shared statistics choice: reading returns the state's value, and writing
 * replaces it, which recomposes whatever reads that state.
 */
internal fun MutableState<Boolean>.readAllowStatsState(): Boolean = value

internal fun MutableState<Boolean>.writeAllowStatsState(allowed: Boolean) {
    value = allowed
}

// The agreement's text above the choice on statistics.
@Composable
internal fun EndUserAgreementStep(scope: WizardScope, allowStats: Boolean, onAllowStatsChange: (Boolean) -> Unit) {
    // The agreement text gets weight(1f), so it takes all the height the spacer and checkbox
    // leave, keeping the checkbox at the bottom.
    Column(Modifier.fillMaxSize()) {
        Box(Modifier.weight(1f).fillMaxWidth()) {
            EuaText()
        }
        // The gap of 16 goes through the wizard scope's withVerticalRatio before it becomes dp, in
        // the same way as the preview height below.
        Spacer(Modifier.height(with(scope) { 16.withVerticalRatio() }.dp))
        // The checkbox only shows allowStats as passed in; a toggle goes to onAllowStatsChange
        // with the new value.
        Checkbox("", allowStats, onAllowStatsChange, Modifier.fillMaxWidth())
    }
}

// The colour of the second bar of a line in a theme's preview.
internal val ThemeItemSecondaryTextColor = FeatureColor(light = Color(0xFFD3D5D6), dark = Color(0xFF5B5D5E))

// The configuration step: the theme, picked from previews of the window in each theme (Linux has no system theme).
@Composable
internal fun Configure(scope: WizardScope) {
    val settingsManager = LocalSettingsManager.current
    val settings by settingsManager.settings.collectAsState()
    // Linux gets two choices and other systems three, so each preview's weight(1f) gives it half
    // or a third of the row's width.
    val themes = if (OS.isLinux) listOf(Theme.Light, Theme.Dark) else listOf(Theme.Light, Theme.System, Theme.Dark)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(2.unit)) {
        themes.forEach { theme ->
            Box(Modifier.weight(1f)) {
                ThemePreview(scope, theme, settings.ui.theme == theme) {
                    // update swaps in a copy of the settings that differs only in ui.theme; the
                    // collected settings then recompose every preview with the new selection.
                    settingsManager.settings.update { it.copy(ui = it.ui.copy(theme = theme)) }
                }
            }
        }
    }
}

@Composable
private fun ThemePreview(scope: WizardScope, theme: Theme, selected: Boolean, onClick: () -> Unit) {
    // For System the preview follows whether the current MaterialTheme is light; Light and Dark
    // are fixed.
    val dark = if (theme == Theme.System) !MaterialTheme.colors.isLight else theme == Theme.Dark
    val shape = RoundedCornerShape(1.unit)
    val border = if (selected) MaterialTheme.colors.primary else BORDER_COLOR.current
    // Everything inside is drawn under JewelTheme(dark), so a Dark preview shows dark colours even
    // in a light window.
    JewelTheme(dark) {
        // Border and background come before clickable and padding, so the whole card takes the
        // click and the padding lies inside the outline. A selected card gets a 2 dp primary
        // border, others 1 dp.
        Column(
            Modifier
                .fillMaxWidth()
                .height(with(scope) { 120.withVerticalRatio() }.dp)
                .border(if (selected) 2.dp else 1.dp, border, shape)
                .background(if (dark) Color(0xFF27282C) else Color.White, shape)
                .clickable(onClick = onClick)
                .padding(1.5.unit),
            verticalArrangement = Arrangement.spacedBy(1.5.unit),
        ) {
            // Three identical rows of themePreviewList make up the preview.
            repeat(3) {
                Row(horizontalArrangement = Arrangement.spacedBy(1.unit), verticalAlignment = Alignment.CenterVertically) {
                    themePreviewList()
                }
            }
        }
    }
}
