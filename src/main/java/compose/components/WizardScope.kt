package compose.components

import androidx.compose.runtime.Composable

/**
 * Receiver for a step's content and button actions. It gives them size scaling and step
 * navigation.
 */
interface WizardScope {
    // Scales a vertical size by the window's height against the designed 700.
    fun Int.withVerticalRatio(): Float
    fun goBack()
    fun goForward()
}

/**
 * One wizard page. The continue button is required, while back and skip are optional.
 */
class WizardStepItem(
    val content: @Composable WizardScope.() -> Unit,
    val continueButton: WizardAction,
    val backButton: WizardAction? = null,
    val skipButton: WizardAction? = null,
)

// A wizard button: its text (null for the default one) and its action (null for the default step move).
class WizardAction(val buttonText: String? = null, val onClick: (WizardScope.() -> Unit)? = null)
