/*
 * Renders one account as a dropdown entry, with an avatar on the left and a column holding the
 * display name above the email. The two text rows are each half the avatar's height, so together
 * they match the avatar.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.jetbrains.toolbox.accounts.JetBrainsAccount
import compose.components.Avatar
import compose.components.decorations.SecondaryText
import jewel.body3
import jewel.unit

@Composable
internal fun AccountDropdownItem(account: JetBrainsAccount) {
    // When fullName is empty the email is used instead, so the avatar and the first row show the
    // email, and the email appears again in the second row.
    val name = account.fullName.ifEmpty { account.email }
    // One size drives both the avatar and the text rows: 4 units of avatar gives two rows of 2
    // units each.
    val iconSize = 4.unit

    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        Avatar(
            name,
            size = iconSize
        )
        Spacer(modifier = Modifier.width((1.5).unit))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.height(iconSize / 2),
                verticalAlignment = Alignment.Top
            ) {
                // Long names are cut to one ellipsized line so they stay inside the fixed
                // half-height row.
                Text(name, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Row(
                modifier = Modifier.height(iconSize / 2),
                verticalAlignment = Alignment.Bottom,
            ) {
                // Bottom alignment in the second row puts the email along the avatar's lower edge.
                SecondaryText(
                    text = account.email,
                    style = MaterialTheme.typography.body3,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
