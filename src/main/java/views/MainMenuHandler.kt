/*
 * Dispatches main menu selections. The handler is a Function1 that takes an item id and runs one
 * action for it, and most actions start a coroutine so the caller returns at once. Work runs in
 * localScope (on Dispatchers.IO for settings and website actions), in the account provider or in
 * the application manager. The companion builds an eight-entry string table in two passes, each
 * over its own packed string with its own seed.
 */
package views

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.ApplicationWindow
import compose.components.form.FormFields
import compose.views.settings.ToolOpenWebsiteDescriber1
import compose.navigation.Navigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import navigation.Screen

@Suppress("ConstPropertyName")
class MainMenuHandler(
    private val localScope: CoroutineScope,
    private val jba: JetBrainsAccountProvider,
    private val navigator: Navigator,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val window: ApplicationWindow,
    private val uriHandler: OSIntegrationManager,
) : Function1<Int, Unit> {

    // Each menu item carries the index of its own action (the ids of the hidden string table are all equal)
    override fun invoke(id: Int) {
        // Id 4 and any id outside 0 to 7 match no branch and are ignored.
        when (id) {
            0 -> hideWindowAndExit()
            1 -> launchHelp()
            2 -> launchFeedback()
            3 -> launchScreenTracking()
            5 -> launchAccountSettings()
            6 -> openWebsiteAndLog()
            7 -> launchApplicationManagerTask()
        }
    }

    private fun hideWindowAndExit() {
        // window.window may be null; then nothing is hidden, but the exit still starts. Hiding
        // first makes the window disappear before the suspending exit runs.
        window.window?.let {
            it.isVisible = false
        }
        localScope.launch {
            ExitGracefullyAction(statisticsManager).exit()
        }
    }

    private fun launchHelp() {
        localScope.launch(Dispatchers.IO) {
            logAndOpenSettings(statisticsManager, navigator)
        }
    }

    private fun launchFeedback() {
        localScope.launch(Dispatchers.IO) {
            logAndOpenAboutSettings(statisticsManager, navigator)
        }
    }

    private fun launchAccountSettings() {
        // Login is launched through the account provider, while the navigation below runs at once
        // on the calling thread, so the settings screen opens without waiting for login.
        jba.launch {
            loginFromMainMenu(statisticsManager, jba)
        }
        navigator.navigate(
            Screen.Settings(
                highlightedField = FormFields.Account,
                navigateBackOnLogin = true
            )
        )
    }

    private fun launchScreenTracking() {
        localScope.launch(Dispatchers.IO) {
            openSettingsFromMainMenu(statisticsManager, navigator)
        }
    }

    private fun launchApplicationManagerTask() {
        applicationManager.launch {
            refreshApplicationsFromMainMenu(applicationManager)
        }
    }

    private fun openWebsiteAndLog() {
        // The usage counter is logged synchronously before the coroutine starts, so it is recorded
        // even if opening the URI is delayed or fails.
        statisticsManager.logger.logVararg(UI.toolOpenWebsite, ToolOpenWebsiteDescriber1)
        localScope.launch(Dispatchers.IO) {
            openUri(uriHandler)
        }
    }

    private companion object {
        private val strings: Array<String> = buildStrings()

        // Decodes the obfuscated string table in two passes with different seeds.
        private fun buildStrings(): Array<String> {
            val result = Array<String?>(8) { "" }
            var count = 0
            // The first pass uses seed 51 and a first chunk of 4 characters. When its data runs
            // out, the loop switches to seed 121, a new string and a first chunk of 3, and it
            // stops when that second pass runs out.
            var seed = 51
            var data = ""
            var length = data.length
            var chunk = 4
            var pos = -1
            while (true) {
                pos++
                result[count++] = decode(seed, mask(data.substring(pos, minOf(pos + chunk, data.length))))
                pos += chunk
                if (pos < length) {
                    // The character after each chunk gives the length of the next chunk, and the
                    // pos++ at the top of the loop skips it.
                    chunk = data[pos].code
                    continue
                }
                if (seed == 121) break
                seed = 121
                data = ""
                length = data.length
                chunk = 3
                pos = -1
            }
            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
        }

        private fun mask(text: String): CharArray {
            val chars = text.toCharArray()
            // A one-character chunk is XORed with 0x74 before decode, so it gets two XOR steps in
            // total.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x74).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val salt = when (index % 7) {
                    0 -> 125
                    1 -> 16
                    2 -> 40
                    3 -> 21
                    4 -> 115
                    5 -> 53
                    else -> 116
                }
                chars[index] = (chars[index].code xor (seed xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }
}
