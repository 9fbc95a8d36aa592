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
import jewel.icons.icon.blog
import jewel.icons.icon.documentation
import jewel.icons.icon.download
import jewel.icons.icon.feedback
import jewel.icons.icon.home
import jewel.icons.icon.issueTracker
import jewel.icons.icon.link
import jewel.icons.icon.slack
import jewel.icons.icon.twitter
import jewel.icons.icon.whatsNew
import jewel.icons.icon.youTube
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
        if (productOverview == null || productOverview.additionalLinks.isEmpty()) {
            HomepageLink(
                toolName = item.name,
                toolLink = item.homeUrl,
                onClick = {
                    statisticsManager.homepageClick(item)
                }
            )
        } else {
            productOverview.additionalLinks.forEach {
                ToolLink(
                    link = it,
                    onClick = { statisticsManager.feedClick(item, it) }
                )
            }
        }

        customLinks?.invoke()
    }
}

@Composable
fun HomepageLink(toolName: String, toolLink: String, onClick: () -> Unit = {}) {
    val i18n = LocalI18n.current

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

    Link(
        text = i18n.tr(strings[28]),
        onClick = {
            navigator.navigate(Screen.ToolVersions(applicationType, toolName))
        },
        icon = Icon.download,
        iconSize = ICON_SIZE
    )
}

@Composable
fun ToolLink(link: ApplicationManagerModelAdditionalLink, external: Boolean = true, onClick: () -> Unit = {}) {
    Link(
        text = link.name,
        link = link.link,
        onClick = onClick,
        icon = iconsByLinkType[link.type] ?: Icon.link,
        iconSize = ICON_SIZE,
        external = external
    )
}

@Composable
fun ToolLinksList(modifier: Modifier = Modifier, links: @Composable () -> Unit) {
    Zebra(padding = LINK_PADDING, modifier = modifier) {
        links()
    }
}

private val strings: Array<String> = decodeStrings()

private val ICON_SIZE = 2.unit
private val LINK_PADDING = 1.5.unit

private val iconsByLinkType: Map<String, ImageVector> = mapOf(
    strings[6] to Icon.home,
    strings[2] to Icon.documentation,
    strings[12] to Icon.blog,
    strings[11] to Icon.slack,
    strings[7] to Icon.twitter,
    strings[3] to Icon.youTube,
    strings[1] to Icon.feedback,
    strings[10] to Icon.issueTracker,
    strings[21] to Icon.whatsNew,
    strings[13] to Icon.link,
)

// Builds the string table from two encoded sources, each split into length-prefixed chunks.
private fun decodeStrings(): Array<String> {
    val result = arrayOfNulls<String>(29)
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
        into[count++] = unmask(key, toChars(encoded.substring(index, index + chunkLength)))
        index += chunkLength
        if (index >= encoded.length) return count
        chunkLength = encoded[index].code
        index++
    }
}

private fun toChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x2b).toChar()
    }
    return chars
}

private fun unmask(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val salt = when (i % 7) {
            0 -> 44
            1 -> 63
            2 -> 97
            3 -> 61
            4 -> 96
            5 -> 127
            else -> 43
        }
        chars[i] = (chars[i].code xor (key xor salt)).toChar()
    }
    return String(chars).intern()
}
