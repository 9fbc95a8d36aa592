/*
 * Saves the given page number unchanged as the current technical step.
 */
package compose.views

import com.jetbrains.toolbox.manager.OnboardingManager

class SaveTechnicalStep(private val onboardingManager: OnboardingManager) : (Int) -> Unit {
    override fun invoke(page: Int) {
        onboardingManager.saveCurrentTechnicalStep(page)
    }
}
