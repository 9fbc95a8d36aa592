/*
 * Renders a settings entry for removing old tool builds, composed inside a ColumnScope only while
 * the reported disk usage of old builds is positive. Two remembered flags drive it: showDialog
 * controls whether a confirmation Dialog is composed, and removingState chooses between a loader
 * and the old-builds summary. The dialog's primary action is a ToolsPurgeHandler built from the
 * application manager and both flags, and the summary content receives showDialog as its dialog
 * state. All visible text is taken by index from a private string array and passed through
 * I18n.tr.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.DiskUsage

import compose.components.Dialog
import compose.components.decorations.FadeInOut
import compose.components.form.DescriptionEntry

import jewel.unit

import org.xnap.commons.i18n.I18n

internal class ToolsSectionContent(
    private val diskUsage: State<DiskUsage>,
    private val i18n: I18n,
    private val applicationManager: ApplicationManager,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Only shown when old builds take up disk space
        if (diskUsage.value.oldBuildsBytes <= 0L) {
            // Returning before DescriptionEntry emits nothing for a zero or negative count, and
            // the remembered flags below leave composition, so they start again as false when the
            // entry reappears.
            return
        }
        DescriptionEntry(
            PaddingValues(top = 0.5.unit),
        ) {
            // Read below to pick which child is visible; among the shown calls only
            // ToolsPurgeHandler is given it.
            val removingState = remember { mutableStateOf(false) }
            // The dialog is composed only while this is true; the same state object goes to the
            // dismiss handler, the purge handler and the summary content.
            val showDialog = remember { mutableStateOf(false) }
            if (showDialog.value) {
                Dialog(
                    title = i18n.tr(EncodedStrings.encodedStrings[11]),
                    text = i18n.tr(EncodedStrings.encodedStrings[1]),
                    onPrimaryAction = ToolsPurgeHandler(applicationManager, showDialog, removingState),
                    primaryButton = i18n.tr(EncodedStrings.encodedStrings[7]),
                    dismissButton = i18n.tr(EncodedStrings.encodedStrings[4]),
                    onDismissAction =
                        remember(showDialog) {
                            // Keyed on showDialog, so one handler instance is reused across
                            // recompositions while the state object stays the same.
                            DialogDismissHandler(showDialog)
                        },
                )
            }
            // Keeps the row at least 3 units tall whichever child is showing, with both children
            // stacked at CenterStart.
            Box(
                modifier =
                    Modifier
                        .heightIn(min = 3.unit),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The two visibility conditions are opposites, so exactly one child is visible at
                // a time; each composable object is built and then invoked with the lambda's
                // receiver.
                FadeInOut(visible = removingState.value, content = { AnimatedLoaderContent(i18n = i18n)(this) })
                FadeInOut(visible = !removingState.value, content = { ToolsSectionOldBuildsContent(i18n = i18n, dialogState = showDialog, diskUsage = diskUsage)(this) })
            }
        }
    }

    /**
     * Entries 11, 1, 7 and 4 supply the dialog title, text, primary and dismiss buttons as I18n.tr
     * keys, so reordering the array changes which text appears.
     */
    private object EncodedStrings {
        val encodedStrings =
            arrayOf(
                "\u0005  A\u001D,=\u0010R\u001F);\u0019\u001E\u001D+3\u001BR();\u0006\u001AA*~\u0018A\u0004\u0008,\u0014\u001DA\u0019(*\u0014\u001CA\u0017+b\u0012A\u0002*.\u001BA\u0005,;\u0016\u0007\u0014+7\u001D\u0000",
                "\u0005  A\u001D,=\u0010R\u001F);\u0019\u001E\u001D+3\u001BR();\u0006\u001AA*~\u0018A\u0008.%\u0019A\u001D98\u001BA\u001D&,\u0013A\u000E(/\u0015\u0010\u000E~/\u0018NA.>\u0005",
                "\u0005  A\u001D,=\u0010R\u001F);\u0019\u001E\u001D+3\u001BR();\u0006\u001AA*)",
                "\u0005  A\u001D,=\u0010R\u001F);\u0019\u001E\u001D+3\u001BR();\u0006\u001AA*~\u0019A\u0003.8\u0019R\u0004.9",
                "\u0005  A\u001D,=\u0010R\u001F);\u0019\u001E\u001D+3\u001BR();\u0006\u001AA*~\u001DA\u0004\u0008,\u0019A\u0002()\u0010A\rn9\u001A\u0012\r+0-\u0014\u0007",
                "\u0005  A\u001D,=\u0010R\u001F);\u0019\u001E\u001D+3\u001BR();\u0006\u001AA*~\u001DA\u0004\u0008,\u0019A\u0007.;\u0016A\r(+\u0019A\u0002.-\u0010\u0005",
                "\u0005  A\u001D,=\u0010R\u001F);\u0019\u001E\u001D+3\u001BR();\u0006\u001AA*>\u001BA\u0005`-",
                "\u0005  A\u001D,=\u0010R\u001F);\u0019\u001E\u001D+3\u001BR();\u0006\u001AA*r\u0018\u0005  X/",
                "\u0005  A\u001D,=\u0010R\u001F);\u0019\u001E\u001D+3\u001BR();\u0006\u001AA*~\u0018A\u0008.%\u0019A\u001D98\u001BA\u0010.<\u0014A\u0008>,\u0010\u0007E.0\u0014\u001CA\u0004<pA\u0019.,",
                "\u0005  A\u001D,=\u0010R\u001F);\u0019\u001E\u001D+3\u001BR();\u0006\u001AA*r\u0018\u0012",
                "\u0005  A\u001D,=\u0010R\u001F);\u0019\u001E\u001D+3\u001BR();\u0006\u001AA*>\nA\r$*",
                "\u0005  A\u001D,=\u0010R\u001F);\u0019\u001E\u001D+3\u001BR();\u0006\u001AA*~\u001DA\u0008.%\u0019A\u0013.,\u001CA\u0018s6",
                "\u0005  A\u001D,=\u0010R\u001F);\u0019\u001E\u001D+3\u001BR();\u0006\u001AA*~\u0007A\u0003.,\u0011S\u001F)=\u001BR\u001C+%\u001A\u0012\r)6\u001BR%.*\u0006I\u0002(9\u0010\u0006",
                "\u0005  A\u001D,=\u0010R\u001F);\u0019\u001E\u001D+3\u001BR();\u0006\u001AA*~\u001DA\u0002(9\u0012A\u0013.,\u001CA\u0004\u001Bpl\u0007I",
            )
    }
}
