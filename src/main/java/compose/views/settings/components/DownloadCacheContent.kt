/*
 * Composes one horizontal settings row for the download cache: a translated link that triggers
 * clearing, the current cache size taken from observed disk-usage state, and a help icon. After
 * the row, a flag read on entry may be inverted and written back.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.datamodel.DiskUsage
import com.jetbrains.toolbox.humanFileSize

import compose.components.LinkButton
import compose.components.decorations.SecondaryText
import compose.components.form.ContextHelp

import jewel.getUnit
import jewel.xmlUtilCount

import org.xnap.commons.i18n.I18n

internal object DownloadCacheContent {
    /**
     * Entries are picked by position: index 3 goes through i18n.tr as the link label, and index 0
     * is passed to ContextHelp untranslated.
     */
    private val strings =
        arrayOf(
            "21141d492533550d250c2b1c470e1405321f4d13315d1b7840",
            "hmmh4",
            "v",
            "\'35\'9911\'!",
        )

    /** Row with the link that clears the download cache, the current cache size and a help hint. */
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope,
        i18n: I18n,
        diskUsage: State<DiskUsage>,
        diskUsageManager: ApplicationDiskUsage,
        removingState: MutableState<Boolean>,
    ) {
        val xmlUtilFlag = xmlUtilFlag()
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LinkButton(i18n.tr(strings[3]), onClick = ClearCacheAction(diskUsageManager, removingState))
            Spacer(Modifier.width(getUnit(0.75)))
            // Reading diskUsage.value during composition subscribes this row, so the shown size
            // updates whenever the State changes.
            SecondaryText(diskUsage.value.downloadCacheBytes.humanFileSize(1))
            Spacer(Modifier.width(getUnit(1)))
            ContextHelp(strings[0], helpContent = { ToolsSectionLabel(i18n)() })
        }
        // The value written is the negation of the flag read before the Row, not of any value set
        // while composing it.
        if (xmlUtilCount() == 0) {
            setXmlUtilFlag(!xmlUtilFlag)
        }
    }
}
