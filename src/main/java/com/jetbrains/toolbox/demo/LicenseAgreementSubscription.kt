/*
 * Creates, from a disposable effect scope, a subscription that navigates to the license agreement
 * screen with whatever item the application manager's accept request delivers.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope

import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.ToolAndItem

import navigation.Screen

class LicenseAgreementSubscription(private val window: ToolboxWindow) : (DisposableEffectScope) -> Subscription<ToolAndItem> {
  override fun invoke(scope: DisposableEffectScope): Subscription<ToolAndItem> {
    return window.applicationManager.askToAcceptLicenseAgreement {
      window.navigator.navigate(Screen.LicenseAgreement(it))
    }
  }
}
