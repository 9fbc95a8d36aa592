/*
 * Ends onboarding by saving a technical step and opening the main screen.
 */
package compose.views

import com.jetbrains.toolbox.manager.OnboardingManager
import compose.navigation.Navigator
import navigation.Screen

class FinishOnboarding(
    private val onboardingManager: OnboardingManager,
    private val navigator: Navigator
) : (Int) -> Unit {
    override fun invoke(lastPageIndex: Int) {
        // It stores the index after the last page, so a lastPageIndex of 2 saves 3.
        onboardingManager.saveCurrentTechnicalStep(lastPageIndex + 1)
        navigator.navigate(Screen.Main, true)
    }
}
