package unnamed

import com.sun.jna.Callback

/**
 * Keeps strong references to native callbacks until they are dropped.
 */
object NativeCallbackHolder {
  private val nativeCallbacks = mutableListOf<Callback>()

  fun <T : Callback> hold(callback: T): T {
    nativeCallbacks.add(callback)
    return callback
  }

  @Suppress("unused")
  fun drop(callback: Callback) = nativeCallbacks.remove(callback)
}
