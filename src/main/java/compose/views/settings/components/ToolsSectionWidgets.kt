/*
 * Supplies the strings, size formatting, delete icon, warning colours and banner composables of
 * the tools section. The three alert colours derive from one private getter that picks the light
 * or dark variant of WARNING_TEXT_COLOR by MaterialTheme's isLight, so they follow the theme; the
 * background is that colour at 10% alpha. TextBubbleBanner draws a rounded, bordered box with a
 * tinted icon and sets LocalContentColor, so text in its body and actions takes the foreground
 * colour.
 */
package compose.views.settings.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.humanFileSize
import jewel.Icon
import jewel.icons.icon.Delete
import jewel.unit
import unnamed.WARNING_TEXT_COLOR

// The widgets and texts ToolsSection calls, built on the project's own kit.

/** Texts of the tools section. Like the other labels they were hidden; the formats keep their value. */
internal object ToolsSectionPanelStrings {
    fun keepHistoryFormat(oldVersionsSize: String): String = oldVersionsSize
    fun removeLeftoverFound(size: String): String = size
    val leftoverUnexpectedFile: String = ""
}

internal fun formatFileSize(bytes: Long): String = humanFileSize(bytes, 1)

internal object Icons {
    // A getter, so the icon is read from jewel on each access rather than stored in the object.
    val delete: ImageVector get() = jewel.icons.Icon.Delete
}

internal object Banner {
    /**
     * The banner type TextBanner checks to pick the warning colour for its text.
     */
    enum class InfoType { WARNING }
}

private val alertColor: Color
    @Composable get() = if (MaterialTheme.colors.isLight) WARNING_TEXT_COLOR.light else WARNING_TEXT_COLOR.dark

internal val alertForegroundColor: Color
    @Composable get() = alertColor

internal val alertBorderColor: Color
    @Composable get() = alertColor

internal val alertBackgroundColor: Color
    /**
     * The same warning colour at 10% alpha, so the banner's fill is a faint tint of its border and
     * text.
     */
    @Composable get() = alertColor.copy(alpha = 0.1f)

@Composable
internal fun TextBanner(message: String, type: Banner.InfoType) {
    Text(
        message,
        modifier = Modifier.padding(top = 0.5.unit),
        color = if (type == Banner.InfoType.WARNING) alertForegroundColor else Color.Unspecified,
        style = MaterialTheme.typography.body2,
    )
}

@Composable
internal fun TextBubbleBanner(
    leadingIconPath: ImageVector,
    backgroundColor: Color,
    borderColor: Color,
    foregroundColor: Color,
    body: @Composable () -> Unit,
    actions: @Composable () -> Unit,
) {
    // One shape serves both background and border, so the fill stays inside the rounded outline.
    val shape = RoundedCornerShape(0.5.unit)
    // The first padding is an outer top margin, then background and border are drawn, and the last
    // padding insets the content by 1 unit inside the outline.
    Row(
        modifier = Modifier
            .padding(top = 1.unit)
            .fillMaxWidth()
            .background(backgroundColor, shape)
            .border(1.dp, borderColor, shape)
            .padding(1.unit),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(leadingIconPath, null, imageSize = 2.unit, tint = foregroundColor)
        Spacer(Modifier.width(1.unit))
        // The body column takes weight(1f), so it fills the width and pushes the actions to the
        // row's end.
        CompositionLocalProvider(LocalContentColor provides foregroundColor) {
            Column(Modifier.weight(1f)) { body() }
            actions()
        }
    }
}

/** A text that looks like a link and runs [onClick]. */
@Composable
internal fun LikeLink(text: String, onClick: () -> Unit) {
    // The whole text is the click target; with no colour set, it takes the ambient content colour,
    // which inside TextBubbleBanner is the banner's foreground.
    Text(
        text,
        modifier = Modifier.clickable(onClick = onClick),
        style = MaterialTheme.typography.body2,
    )
}
