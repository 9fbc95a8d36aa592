package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import kotlinx.coroutines.launch

internal class TroubleshootingInputHandler(
    private val jba: JetBrainsAccountProvider,
    private val errorState: MutableState<Boolean>,
    private val textState: MutableState<String>,
    private val loaderState: MutableState<Boolean>,
    private val onTroubleshootEnd: () -> Unit,
) : Function1<String, Unit> {
    override fun invoke(token: String) {
        TroubleshootingCard3.accessInvokeLambda1(errorState, false)
        accessTroubleshootingCardLambda2(textState, token)
        if (!token.isBlank()) {
            accessTroubleshootingCardLambda5(loaderState, true)
            jba.launch {
                val state = errorState
                TroubleshootingCard3.accessInvokeLambda1(state, !jba.tryHandleIDEToken(token))
                accessTroubleshootingCardLambda5(loaderState, false)

                if (!TroubleshootingCard3.accessInvokeLambda0(errorState)) {
                    accessTroubleshootingCardLambda2(textState, "")
                    onTroubleshootEnd()
                }
            }
        }
    }
}
