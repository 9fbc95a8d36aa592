package views

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.ApplicationWindow
import compose.components.form.FormFields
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
) : Function1<String, Unit> {

    override fun invoke(name: String) {
        val r = controlFlowFlags()
        when (name) {
            strings[0] -> hideWindowAndExit()
            strings[1] -> runStages(r, ::launchHelp, ::launchFeedback, ::openWebsiteAndLog)
            strings[2] -> runStages(r, ::launchFeedback, ::openWebsiteAndLog)
            strings[3] -> runStages(r, ::launchScreenTracking, ::launchAccountSettings, ::launchApplicationManagerTask, ::launchHelp, ::launchFeedback, ::openWebsiteAndLog)
            strings[5] -> runStages(r, ::launchAccountSettings, ::launchApplicationManagerTask, ::launchHelp, ::launchFeedback, ::openWebsiteAndLog)
            strings[6] -> runStages(r, ::openWebsiteAndLog)
            strings[7] -> runStages(r, ::launchApplicationManagerTask, ::launchHelp, ::launchFeedback, ::openWebsiteAndLog)
        }
    }

    private fun runStages(r: Any?, vararg stages: () -> Unit) {
        for (stage in stages) {
            stage()
            r?.let { return }
        }
        hideWindowAndExit()
    }

    private fun hideWindowAndExit() {
        window.window?.let {
            it.isVisible = false
        }
        localScope.launch {
            ExitGracefullyAction(statisticsManager).exit()
        }
    }

    private fun launchHelp() {
        localScope.launch(Dispatchers.IO) {
            trackAndOpenHelp(statisticsManager, navigator)
        }
    }

    private fun launchFeedback() {
        localScope.launch(Dispatchers.IO) {
            trackAndOpenFeedback(statisticsManager, navigator)
        }
    }

    private fun launchAccountSettings() {
        jba.launch {
            openAccountSettings(statisticsManager, jba)
        }
        navigator.navigate(
            Screen.Settings(
                formField = FormFields.Account,
                scrollToField = true
            )
        )
    }

    private fun launchScreenTracking() {
        localScope.launch(Dispatchers.IO) {
            trackAndOpenScreen(statisticsManager, navigator)
        }
    }

    private fun launchApplicationManagerTask() {
        applicationManager.launch {
            runApplicationManagerTask(applicationManager)
        }
    }

    private fun openWebsiteAndLog() {
        statisticsManager.logger.logVararg(UI.toolOpenWebsite, websiteOpenedFields)
        localScope.launch(Dispatchers.IO) {
            openWebsite(uriHandler)
        }
    }

    private companion object {
        private val strings: Array<String> = buildStrings()

        // Decodes the obfuscated string table in two passes with different seeds.
        private fun buildStrings(): Array<String> {
            val result = arrayOfNulls<String>(8)
            var count = 0
            var seed = 51
            var data = ""
            var length = data.length
            var chunk = 4
            var pos = -1
            while (true) {
                pos++
                result[count++] = decode(seed, mask(data.substring(pos, pos + chunk)))
                pos += chunk
                if (pos < length) {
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
            if (chars.size < 2) {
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
