package views

import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.Version

// This part holds the check that decides whether the what's-new icon should be shown.
fun shouldShowWhatsNewIcon(selfUpdates: UpdateInfo, currentFeedItem: RemoteFeedItem?, lastShownVersion: String?): Boolean {
  // Shown only when the feed item has what's-new content, this build is newer than the last shown
  // version or none was recorded, and no self-update is pending.
  return currentFeedItem?.whatsNew != null &&
    (lastShownVersion == null || Version(lastShownVersion) < Version(Build.version)) &&
    !selfUpdates.updateAvailable
}
