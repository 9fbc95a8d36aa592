/*
 * Creates, from a disposable effect scope, a subscription that navigates to the propose-install
 * screen with each remote feed item the feed manager proposes.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope

import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

import navigation.Screen

class ProposeInstallSubscription(private val window: ToolboxWindow) : (DisposableEffectScope) -> Subscription<RemoteFeedItem> {
  override fun invoke(scope: DisposableEffectScope): Subscription<RemoteFeedItem> {
    return window.feedjetManager.proposeInstallItem {
      window.navigator.navigate(Screen.ProposeInstall(it))
    }
  }
}
