/*
 * Wizard step that only moves the wizard forward.
 */
package compose.views

import compose.components.WizardScope

object ContinueStep : (WizardScope) -> Unit {
    override fun invoke(scope: WizardScope) {
        scope.goForward()
    }
}
