/*
 * Subscribes to the invite manager's candidate user config and, for each enterprise machine-config
 * suggestion it delivers, navigates to the screen that proposes that config. The Subscription is
 * returned to the DisposableEffectScope caller.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import navigation.Screen

class EnterpriseSuggestionSubscription(private val toolboxWindow: ToolboxWindow) :
    (DisposableEffectScope) -> Subscription<ToolboxEnterpriseMachineConfigSuggestion> {
    override fun invoke(scope: DisposableEffectScope): Subscription<ToolboxEnterpriseMachineConfigSuggestion> {
        // The suggestion object is passed unchanged as the screen's argument.
        return toolboxWindow.enterpriseInviteManager.candidateUserConfig.invoke { suggestion ->
            toolboxWindow.navigator.navigate(Screen.ProposeEnterpriseConfig(suggestion))
        }
    }
}
