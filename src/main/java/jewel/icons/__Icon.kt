/*
 * Collects the icons of this set into one list on the Icon object. The list is built on the first
 * read and then kept in the file-level field __AllIcons. Building it reads each icon property in
 * turn, and the shown Account and Bell getters each build and cache their vector on that first
 * read. The shared counter from readCounter and writeCounter changes only on the call that builds
 * the list.
 */
package jewel.icons

import androidx.compose.ui.graphics.vector.ImageVector
import jewel.icons.icon.Account
import jewel.icons.icon.Bell
import jewel.icons.icon.Blog
import jewel.icons.icon.Checkmark
import jewel.icons.icon.Clear
import jewel.icons.icon.ContextHelp
import jewel.icons.icon.Copy
import jewel.icons.icon.Delete
import jewel.icons.icon.Directory
import jewel.icons.icon.Documentation
import jewel.icons.icon.Download
import jewel.icons.icon.Drag
import jewel.icons.icon.Error
import jewel.icons.icon.Expand
import jewel.icons.icon.ExternalLink
import jewel.icons.icon.Favorite
import jewel.icons.icon.FavoriteOutlined
import jewel.icons.icon.Feedback
import jewel.icons.icon.Gift
import jewel.icons.icon.Global
import jewel.icons.icon.Help
import jewel.icons.icon.Home
import jewel.icons.icon.Info
import jewel.icons.icon.IssueTracker
import jewel.icons.icon.Link
import jewel.icons.icon.Lock
import jewel.icons.icon.More
import jewel.icons.icon.Search
import jewel.icons.icon.Settings
import jewel.icons.icon.Slack
import jewel.icons.icon.Twitter
import jewel.icons.icon.Warning
import jewel.icons.icon.WhatsNew
import jewel.icons.icon.YouTube
import jewel.readCounter
import jewel.writeCounter

public val Icon.AllIcons: List<ImageVector>
    get() {
        // The markers are read before the cache check but are used only on the building path, so a
        // read that returns the cached list never touches the counter.
        val markers = Icon.loadMarkers()
        val cached = __AllIcons
        if (cached != null) {
            return cached
        }
        // The list holds 34 icons in this fixed order, which is the order callers see when they
        // iterate it.
        __AllIcons = listOf(
            Account,
            Bell,
            Blog,
            Checkmark,
            Clear,
            ContextHelp,
            Copy,
            Delete,
            Directory,
            Documentation,
            Download,
            Drag,
            Error,
            Expand,
            ExternalLink,
            Favorite,
            FavoriteOutlined,
            Feedback,
            Gift,
            Global,
            Help,
            Home,
            Info,
            IssueTracker,
            Link,
            Lock,
            More,
            Search,
            Settings,
            Slack,
            Twitter,
            Warning,
            WhatsNew,
            YouTube,
        )
        val list = __AllIcons!!
        // The counter changes by read, add one, write back, so a stored value of 4 becomes 5; this
        // happens at most once per build of the list.
        if (markers != null) {
            var count = readCounter()
            count++
            writeCounter(count)
        }
        return list
    }

/**
 * Stays null until AllIcons is first read; nothing in this file resets it, so the list is built at
 * most once per sequential run.
 */
private var __AllIcons: List<ImageVector>? = null
