package com.jetbrains.toolbox.demo

import kotlinx.coroutines.delay

private class HideWindowCoroutine {
  suspend fun invokeSuspend() {
    // Collect garbage before and after a one-second pause.
    System.gc()
    delay(1_000)
    System.gc()
  }
}
