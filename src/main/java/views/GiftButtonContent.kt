/*
 * Shows a gift icon button that, when clicked, logs a What's New open event, navigates to the
 * What's New screen for the current feed item, and outside snapshot builds stores the running
 * build version as the last shown What's New version. The class is built once with its
 * collaborators and then called as a composable through invoke. A new click lambda is built on
 * each composition by buildGiftClick, and the stored Storage state is changed through a
 * compare-and-set retry loop.
 */
package views

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import compose.navigation.Navigator
import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Gift
import kotlinx.coroutines.flow.MutableStateFlow
import navigation.Screen

class GiftButtonContent {
    private val content: String
    private val statisticsManager: StatisticsManager
    private val navigator: Navigator
    private val currentFeedItem: RemoteFeedItem
    private val storageManager: StorageManager
    private val selfUpdates: UpdateInfo

    constructor(
        content: String,
        statisticsManager: StatisticsManager,
        navigator: Navigator,
        currentFeedItem: RemoteFeedItem,
        storageManager: StorageManager,
        selfUpdates: UpdateInfo
    ) {
        this.content = content
        this.statisticsManager = statisticsManager
        this.navigator = navigator
        this.currentFeedItem = currentFeedItem
        this.storageManager = storageManager
        this.selfUpdates = selfUpdates
    }

    @Composable
    operator fun invoke() {
        val giftIcon = Icon.Gift
        val iconContentDescription: String = content
        // The content string passed to the constructor is the button's content description, and
        // the lambda from buildGiftClick is its click handler.
        IconButton(giftIcon, 2.25.unit, 3.unit, iconContentDescription, buildGiftClick())
    }

    private fun buildGiftClick(): () -> Unit {
        return {
            // The usage event is logged before navigation, tagged as a mouse-driven open from the
            // header together with the current self-update info.
            statisticsManager.logger.logVararg(Fus.Counters.UI.whatsNew) {
                action = FusEnums.UIAction.OPEN
                generator = FusEnums.UIGenerator.MOUSE
                withSelf(selfUpdates.current)
                source = FusEnums.UISource.HEADER
            }
            navigator.navigate(Screen.WhatsNewInCurrentApp(currentFeedItem))
            // Snapshot builds navigate and log as usual but leave lastShownWhatsNewVersion
            // untouched.
            if (!Build.isSNAPSHOT) {
                val storage: MutableStateFlow<Storage> = storageManager.storage
                // Each pass reads the current Storage and tries to swap in a copy with the new
                // version. If another writer changed the flow in between, compareAndSet fails and
                // the loop retries with the fresh value, so that writer's changes are not lost.
                do {
                    val current: Storage = storage.value
                } while (!storage.compareAndSet(
                        current,
                        current.copy(lastShownWhatsNewVersion = Build.version)
                    )
                )
            }
        }
    }
}
