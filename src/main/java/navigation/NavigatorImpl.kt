/*
 * Keeps screen navigation as a stack of screens in a flow, with the list head as the current
 * screen. navigate pushes a screen and back pops one, falling back to Main when the stack would
 * empty. Both use a compare-and-set retry loop so concurrent changes are never lost. current and
 * previousScreen are derived state flows, collected eagerly on the Main dispatcher. The main page
 * tab lives in Compose state seeded from storage, and callbacks fire around each transition.
 */
package navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StorageManager

import compose.navigation.Navigator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

import org.tinylog.kotlin.Logger

class NavigatorImpl(
  initialScreen: Screen? = null,
  storageManager: StorageManager,
  private val onBeforeNavigate: () -> Unit = {},
  private val onAfterTabChange: (tab: Tab) -> Unit = {},
  private val onAfterNavigate: (NavigationContext) -> Unit = {},
) : Navigator, CoroutineScope {

  private val firstScreen = initialScreen ?: Screen.Main
  // SupervisorJob keeps one failing child from cancelling the scope that the derived flows below
  // collect in.
  override val coroutineContext = SupervisorJob() + Dispatchers.Main
  // Index 0 is the top; the stack is never empty because navigate prepends and back substitutes
  // Main for an empty result.
  private val navigationStack = MutableStateFlow(listOf(firstScreen))

  // Eagerly starts collection at once, so current tracks the stack without subscribers, though it
  // updates only after collection on Main runs.
  override val current = navigationStack.map { it.first() }.stateIn(this, SharingStarted.Eagerly, firstScreen)

  // Screen directly below the current one on the stack, if any
  override val previousScreen = navigationStack
    .map { stack ->
      if (stack.size >= 2) stack[1] else null
    }
    .stateIn(this, SharingStarted.Eagerly, null)

  private val storage = storageManager.storage
  // Backed by Compose state so readers of mainPageTab recompose; storage is read once here, and
  // setMainPageTab only changes this state.
  private var selectedTab: Tab by mutableStateOf(storage.value.selectedMainPageTab)

  override val mainPageTab: Tab
    get() = selectedTab



  private fun setMainPageTab(tab: Tab) {
    selectedTab = tab
  }

  override fun navigate(screen: Screen, force: Boolean, generator: FusEnums.UIGenerator) {

    // Runs before the checks, so it fires even when navigation is then skipped.
    onBeforeNavigate()

    // Retries if the stack changed between reading it and compareAndSet; for example [A, Main]
    // with navigate(B) becomes [B, A, Main].
    while (true) {
      val stack = navigationStack.value
      val currentTop = stack.first()

      // If we're already on this screen, do nothing
      if (currentTop.id == screen.id) {
        return
      }

      // force overrides a current screen that blocks leaving.
      if (!currentTop.allowNavigation && !force) {
        Logger.debug(strings[5] + currentTop.id)
        return
      }

      if (navigationStack.compareAndSet(stack, listOf(screen) + stack)) {
        onAfterNavigate(
          NavigationContext(
            previousScreen = stack.first(),
            newScreen = screen,
            previousScreenGenerator = generator,
          ))
        return
      }
    }
  }

  override fun changeTab(tab: Tab) {
    // Tab changes are ignored, with no callbacks, unless the derived current screen is Main.
    if (current.value == Screen.Main) {
      onBeforeNavigate()
      setMainPageTab(tab)
      onAfterTabChange(tab)
    }
  }

  // Unlike navigate, back calls no onBeforeNavigate and has no same-screen check: [Main] stays
  // [Main] yet still reports Main to Main.
  override fun back(force: Boolean, generator: FusEnums.UIGenerator) {

    while (true) {
      val stack = navigationStack.value

      val currentTop = stack.first()

      if (!currentTop.allowNavigation && !force) {
        Logger.debug(strings[4] + currentTop.id)
        return
      }

      // If there is a second element, use it as the new top element, else default to Main
      val newStack = stack.drop(1).takeIf { it.isNotEmpty() } ?: listOf(Screen.Main)

      if (navigationStack.compareAndSet(stack, newStack)) {
        // If there's a second element on the current stack, that is the new top after back
        // otherwise, we went all the way back to Main
        val newTop = stack.drop(1).firstOrNull() ?: Screen.Main
        onAfterNavigate(
          NavigationContext(
            previousScreen = stack.first(),   // the screen we were on
            newScreen = newTop,              // the screen we end up on
            previousScreenGenerator = generator,
          )
        )
        return
      }
    }
  }

  companion object {
    /**
     * Filled once at class initialisation; entries 4 and 5 prefix the debug messages above.
     */
    private val strings: Array<String> = decodeStrings()

    // Each segment holds length-prefixed chunks; the first chunk's length is given separately
    private fun decodeStrings(): Array<String> {
      val result = Array(10) { "" }
      var count = 0
      for ((data, firstLength, key) in listOf(Triple("", 9, 106), Triple("", 6, 30))) {
        var chunkLength = firstLength
        var offset = -1
        while (true) {
          offset++
          result[count++] = decode(key, toChars(data.substring(offset, minOf(offset + chunkLength, data.length))))
          offset += chunkLength
          if (offset >= data.length) {
            break
          }
          chunkLength = data[offset].code
        }
      }
      return result
    }

    private fun toChars(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size == 1) {
        // One-character chunks get an extra xor before the shared decoding.
        chars[0] = (chars[0].code xor 0x41).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (i in chars.indices) {
        // The mask repeats every seven positions and is combined with the segment's key.
        val mask = when (i % 7) {
          0 -> 101
          1 -> 4
          2 -> 5
          3 -> 51
          4 -> 73
          5 -> 61
          else -> 65
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      // intern makes equal decoded strings share one instance.
      return String(chars).intern()
    }
  }
}
