/*
 * Renders a settings form field that cross-fades between a loading animation and the download
 * cache content, based on one remembered boolean. The horizontal padding comes from the default
 * field paddings resolved for the given layout direction. The vertical padding is a small fixed
 * value.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.datamodel.DiskUsage

import compose.components.decorations.FadeInOut
import compose.components.form.Field
import compose.components.form.DefaultFieldPaddings

import jewel.unit

import org.xnap.commons.i18n.I18n

@Composable
fun AnimatedVisibilityScope.ToolsDiskUsageField(
    layoutDirection: LayoutDirection,
    i18n: I18n,
    diskUsage: State<DiskUsage>,
    diskUsageManager: ApplicationDiskUsage
) {

    Field(
        paddings = PaddingValues(
            start = DefaultFieldPaddings.calculateStartPadding(layoutDirection),
            top = 0.5.unit,
            end = DefaultFieldPaddings.calculateEndPadding(layoutDirection),
            bottom = 0.5.unit,
        )
    ) {
        // Remembered so the flag survives recomposition. It starts false, so the cache content
        // shows first and the loader starts hidden. The same state object is handed to
        // DownloadCacheContent.
        val removingState = remember { mutableStateOf(false) }
        // Both fades share one Box aligned start-center, so the outgoing and incoming content
        // overlap in the same spot, and the minimum height holds the field's size.
        Box(
            modifier = Modifier.heightIn(min = 3.unit),
            contentAlignment = Alignment.CenterStart
        )
        {
            FadeInOut(visible = removingState.value) {
                AnimatedLoaderContent(i18n)(this)
            }
            // Negating the same flag means exactly one of the two blocks is targeted as visible at
            // any time.
            FadeInOut(visible = !removingState.value) {
                DownloadCacheContent(this, i18n, diskUsage, diskUsageManager, removingState)
            }
        }
    }
}
