/*
 * Builds a tool's list of links. ToolLinks puts its entries inside ToolLinksList, which draws them
 * in a Zebra with fixed padding, and each entry goes through ToolLink, which picks a leading icon
 * from the link's type. An item with no additional links gets one homepage link instead. Display
 * text and type keys come from a string table built when the file's private values are first
 * initialized, so every strings index depends on that table's order.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.layout.Zebra
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Blog
import jewel.icons.icon.Documentation
import jewel.icons.icon.Download
import jewel.icons.icon.Feedback
import jewel.icons.icon.Home
import jewel.icons.icon.IssueTracker
import jewel.icons.icon.Link
import jewel.icons.icon.Slack
import jewel.icons.icon.Twitter
import jewel.icons.icon.WhatsNew
import jewel.icons.icon.YouTube
import navigation.LocalNavigator
import navigation.Screen

@Composable
fun ToolLinks(
    item: ApplicationManagerModelRemoteFeedItem,
    customLinks: @Composable (() -> Unit)? = null
) {
    val productOverview = item.productOverview

    val statisticsManager = LocalStatisticsManager.current

    ToolLinksList {
        // A null overview and an empty list are handled the same way: both show only a homepage
        // link built from item.name and item.homeUrl.
        if (productOverview == null || productOverview.additionalLinks.isEmpty()) {
            // ToolOpenWebsiteClick is called inside the lambda, so its handler is built and run
            // only when the link is clicked.
            HomepageLink(
                toolName = item.name,
                toolLink = item.homeUrl,
                onClick = {
                    ToolOpenWebsiteClick(statisticsManager, item)()
                }
            )
        } else {
            productOverview.additionalLinks.forEach {
                ToolLink(
                    link = it,
                    onClick = ToolAdditionalLinkClick(statisticsManager, item, it)
                )
            }
        }

        // Custom links are added after the feed links in both branches, and a null customLinks
        // adds nothing.
        customLinks?.invoke()
    }
}

@Composable
fun HomepageLink(toolName: String, toolLink: String, onClick: () -> Unit = {}) {
    val i18n = LocalI18n.current

    // Wrapping the homepage in an additional-link model sends it through ToolLink, so it gets its
    // icon from the same type lookup as feed links.
    ToolLink(
        ApplicationManagerModelAdditionalLink(
            type = strings[14],
            name = i18n.tr(strings[15], toolName),
            link = toolLink
        ), onClick = onClick
    )
}

@Composable
fun OtherVersionsLink(applicationType: String, toolName: String) {
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current

    // No url is passed, so this link only navigates inside the app to the versions screen for the
    // given type and name.
    Link(
        text = i18n.tr(strings[28]),
        onClick = {
            navigator.navigate(Screen.ToolVersions(applicationType, toolName))
        },
        leadingIcon = Icon.Download,
        leadingIconSize = ICON_SIZE
    )
}

@Composable
fun ToolLink(link: ApplicationManagerModelAdditionalLink, external: Boolean = true, onClick: () -> Unit = {}) {
    // A type that is missing from iconsByLinkType gets the generic Link icon.
    Link(
        text = link.name,
        url = link.link,
        onClick = onClick,
        leadingIcon = iconsByLinkType[link.type] ?: Icon.Link,
        leadingIconSize = ICON_SIZE,
        external = external
    )
}

@Composable
fun ToolLinksList(modifier: Modifier = Modifier, links: @Composable () -> Unit) {
    Zebra(padding = LINK_PADDING, modifier = modifier) {
        links()
    }
}

/**
 * Must stay declared above iconsByLinkType, because top-level properties initialize in file order.
 */
private val strings: Array<String> = decodeStrings()

private val ICON_SIZE = 2.unit
private val LINK_PADDING = 1.5.unit

private val iconsByLinkType: Map<String, ImageVector> = mapOf(
    strings[6] to Icon.Home,
    strings[2] to Icon.Documentation,
    strings[12] to Icon.Blog,
    strings[11] to Icon.Slack,
    strings[7] to Icon.Twitter,
    strings[3] to Icon.YouTube,
    strings[1] to Icon.Feedback,
    strings[10] to Icon.IssueTracker,
    strings[21] to Icon.WhatsNew,
    strings[13] to Icon.Link,
)

// Builds the string table from two encoded sources, each split into length-prefixed chunks.
private fun decodeStrings(): Array<String> {
    // count is the next free slot, so the second call continues writing where the first call
    // stopped.
    val result = Array<String?>(29) { "" }
    var count = 0
    count = decodeChunks("", 15, 119, result, count)
    decodeChunks("", 16, 89, result, count)
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

// The first chunk has a known length; every following chunk is preceded by a char holding its length.
private fun decodeChunks(encoded: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
    var count = start
    var chunkLength = firstLength
    var index = 0
    while (true) {
        // minOf clamps the end, so a last chunk shorter than its stated length is taken as it is.
        into[count++] = unmask(key, toChars(encoded.substring(index, minOf(index + chunkLength, encoded.length))))
        index += chunkLength
        if (index >= encoded.length) return count
        // With firstLength 15, chars 0 to 14 form the first chunk and char 15 holds the next
        // chunk's length, which starts at index 16.
        chunkLength = encoded[index].code
        index++
    }
}

private fun toChars(s: String): CharArray {
    val chars = s.toCharArray()
    // Only one-character chunks get this extra XOR, which is applied before unmask.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x2b).toChar()
    }
    return chars
}

private fun unmask(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The salt repeats every seven chars, so index 7 uses the same salt as index 0.
        val salt = when (i % 7) {
            0 -> 44
            1 -> 63
            2 -> 97
            3 -> 61
            4 -> 96
            5 -> 127
            else -> 43
        }
        // Each char is XORed with the key combined with its positional salt.
        chars[i] = (chars[i].code xor (key xor salt)).toChar()
    }
    // intern makes equal decoded strings share one instance.
    return String(chars).intern()
}
