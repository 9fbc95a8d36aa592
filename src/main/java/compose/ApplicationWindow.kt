/*
 * Defines what a desktop window must offer: its AWT frame, a numeric handle, focus protection,
 * adding and removing keyboard shortcuts, and a map of default key handlers for each key event
 * type. The default exitGracefully shuts the process down. Before it does, it may bump a counter,
 * writes a log line, makes a best-effort analytics dump and may reset the stored key strings. The
 * companion's XOR string tables supply the text for that path, and the log line comes from
 * ExitHelpers.
 */
package compose

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import com.jetbrains.toolbox.manager.SnackbarManagerImpl
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Hotkey
import java.awt.Frame
import jewel.readCounter
import jewel.readFlag
import jewel.writeCounter
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

interface ApplicationWindow {
  val window: Frame?
  val handle: Long

  fun preventWindowFocusLoss(action: () -> Unit)

  /**
   * The Shortcut returned here is the object that removeShortcut later takes back.
   */
  fun addShortcut(
    hotkey: Hotkey,
    onPreviewEvent: Boolean = true,
    action: () -> Unit,
  ): Shortcut

  fun removeShortcut(shortcut: Shortcut)

  val defaultKeyAction: MutableMap<KeyEventType, (KeyEvent) -> Boolean?>

  /**
   * The return type is Nothing because the last step is exitProcess, so a caller awaiting this
   * never resumes normally.
   */
  suspend fun exitGracefully(
    statisticsManager: StatisticsManager,
  ): Nothing {
    val keyStrings = SnackbarManagerImpl.loadKeyStrings()
    // A null result from loadKeyStrings raises the value from readCounter by one before shutdown,
    // so 3 becomes 4.
    if (keyStrings == null) {
      writeCounter(readCounter() + 1)
    }
    // SupervisorJob stops a failure in the launched child from cancelling this block, and
    // Dispatchers.IO runs the blocking work off the caller's thread.
    withContext(SupervisorJob() + Dispatchers.IO) {
      SnackbarManagerImpl.loadKeyStrings()
      Logger.info(ExitHelpers.strings[1])
      // The dump runs as a child coroutine so the fixed delay below caps how long shutdown waits
      // for it, and any Throwable it throws is swallowed.
      launch {
        try {
          statisticsManager.forcedDumpJBAnalytics()
        } catch (e: Throwable) {
          // a failed dump is ignored
        }
      }
      delay(1000) //allow enough time to dump the analytics
      // A nonzero flag replaces the stored key strings with five null entries before exit.
      if (readFlag() != 0) {
        SnackbarManagerImpl.storeKeyStrings(arrayOfNulls<String?>(5))
      }
      // This ends the JVM with status 0 while still inside withContext, so the block never returns
      // and a dump still running is cut off.
      exitProcess(0)
    }
  }

  companion object {
    /**
     * Copies the text into a new char array; only one-char input gets its single char XORed with
     * the key used for the last index slot.
     */
    private fun toKeyChars(k: String) = k.toCharArray().apply {
      if (size == 1) {
        this[0] = (this[0].code xor "Q"[0].code).toChar()
      }
    }

    /**
     * Each char is XORed in place with publicKey combined with a key chosen by index modulo 7, so
     * index 9 uses the slot for remainder 2; the result is interned so equal texts share one
     * instance.
     */
    private fun decodeString(publicKey: Int, keys: CharArray): String {
      repeat(keys.size) {
        val localPrivateKey = when (it % 7) {
          0 -> "\u0005"[0].code
          1 -> "\u001C"[0].code
          2 -> "f"[0].code
          3 -> "H"[0].code
          4 -> "o"[0].code
          5 -> "c"[0].code
          else -> "Q"[0].code
        }
        keys[it] = (keys[it].code xor (publicKey xor localPrivateKey)).toChar()
      }
      return String(keys).intern()
    }

    // each chunk's length is stored in the char that follows the previous chunk
    private val strings: Array<String?> = run {
      val data = ""
      val decoded = Array<String?>(2) { "" }
      var count = 0
      var chunk = '/'.code
      var start = -1
      // Each pass decodes one chunk into the next slot, moves past it, and reads the following
      // char as the next chunk's length, stopping once the index reaches the end.
      while (true) {
        start++
        decoded[count++] = decodeString('!'.code, toKeyChars(data.substring(start, minOf(start + chunk, data.length))))
        start += chunk
        if (start >= data.length) break
        chunk = data[start].code
      }
      decoded
    }

    /**
     * Uses the same scheme with its own keys and public key 116; exitGracefully reads slot 1 of
     * its three slots.
     */
    private object ExitHelpers {
      private fun toKeyChars(k: String) = k.toCharArray().apply {
        if (size == 1) {
          this[0] = (this[0].code xor "-"[0].code).toChar()
        }
      }

      private fun decodeString(publicKey: Int, keys: CharArray): String {
        repeat(keys.size) {
          val localPrivateKey = when (it % 7) {
            0 -> "9"[0].code
            1 -> "."[0].code
            2 -> "&"[0].code
            3 -> ")"[0].code
            4 -> "%"[0].code
            5 -> "="[0].code
            else -> "-"[0].code
          }
          keys[it] = (keys[it].code xor (publicKey xor localPrivateKey)).toChar()
        }
        return String(keys).intern()
      }

      val strings: Array<String?> = run {
        val data = ""
        val decoded = Array<String?>(3) { "" }
        var count = 0
        var chunk = 'A'.code
        var start = -1
        while (true) {
          start++
          decoded[count++] = decodeString(116, toKeyChars(data.substring(start, minOf(start + chunk, data.length))))
          start += chunk
          if (start >= data.length) break
          chunk = data[start].code
        }
        decoded
      }
    }

    /**
     * Holds one message built with public key 11 by the same per-index XOR scheme.
     */
    private object DumpHelpers {
      private fun toKeyChars(k: String) = k.toCharArray().apply {
        if (size == 1) {
          this[0] = (this[0].code xor "["[0].code).toChar()
        }
      }

      private fun decodeString(publicKey: Int, keys: CharArray): String {
        repeat(keys.size) {
          val localPrivateKey = when (it % 7) {
            0 -> "\b"[0].code
            1 -> "F"[0].code
            2 -> "("[0].code
            3 -> "f"[0].code
            4 -> "O"[0].code
            5 -> "!"[0].code
            else -> "["[0].code
          }
          keys[it] = (keys[it].code xor (publicKey xor localPrivateKey)).toChar()
        }
        return String(keys).intern()
      }

      val message = decodeString(11, toKeyChars(""))
    }
  }
}
