/*
 * Draws the account card avatar from the full name, with the email as the seed that the avatar is
 * built from.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import compose.components.Avatar

internal class AccountCardAvatarContent(
    private val fullName: String,
    private val email: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Avatar(
            name = fullName,
            seed = email,
        )
    }
}
