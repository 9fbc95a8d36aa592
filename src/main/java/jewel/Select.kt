/*
 * Renders a generic dropdown selector whose anchor shows the content of the item matching the
 * current value, next to an expand icon that rotates with the open state. Select looks up the
 * matching DropdownItem through findItem and keeps it in remembered state. It updates that state
 * on an item click before calling onSelectedChange. The error message and the icon description
 * come from two string tables, each decoded once when its object is first accessed.
 */
package jewel

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import compose.components.decorations.FAST_ANIMATION_DURATION
import compose.components.decorations.defaultTween
import jewel.icons.Icon
import jewel.icons.icon.Expand
import java.util.NoSuchElementException

/**
 * Jewel 下拉选择控件
 *
 */
@Composable
fun <T> Select(
    //下拉选项
    items: List<DropdownItem<T>>,
    //当前选中项
    selectedValue: T,
    //选中项发生变化回调
    onSelectedChange: (T) -> Unit,
    //最外层的修饰
    modifier: Modifier = Modifier,
    //替补控件修饰
    anchorModifier: Modifier = Modifier,
    //下拉内容的修饰
    dropdownMenuModifier: Modifier = Modifier,
    //是否打开
    expandedState: MutableState<Boolean> = remember { mutableStateOf(false) }
) {
    // Keyed on items and selectedValue, so a new list or a value pushed in from outside recomputes
    // the item; selectedValue must match some item or findItem throws here.
    val selectedItemState = remember(items, selectedValue) {
        mutableStateOf(findItem(items, selectedValue)) }
    // The icon angle eases between 90 degrees when closed and 270 when open, turning half a circle
    // on each toggle.
    val iconRotateAngle = animateFloatAsState(
        targetValue = if (expandedState.value) 270f else 90f,
        animationSpec = defaultTween(FAST_ANIMATION_DURATION))
    // A click sets the local selection before reporting the value, so the anchor shows the new
    // item even if the caller keeps selectedValue unchanged.
    Dropdown(
        modifier = modifier,
        items = items,
        expanded = expandedState,
        indication = NoIndication,
        dropdownMenuModifier = dropdownMenuModifier,
        onItemClick = {
            selectedItemState.value = findItem(items, it)
            onSelectedChange(it)
        },
        content = {
            Row(
                modifier = anchorModifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                //选中项内容
                selectedItemState.value.content(this)
                //展开收缩图标
                androidx.compose.material.Icon(
                    imageVector = Icon.Expand,
                    contentDescription = anchorStrings[4],
                    modifier = Modifier.padding(
                        start = 0.25.unit
                    ).rotate(iconRotateAngle.value).size(1.5.unit)
                )
            }
        })
}

/**
 * Compares with ==, so with duplicate values the earliest item wins; an empty list or no match
 * throws NoSuchElementException.
 */
private fun <T> findItem(items: List<DropdownItem<T>>, selectedValue: T): DropdownItem<T> {
    // The message table is only built on this failure path, because the elvis branch is evaluated
    // only when no item matches.
    return items.firstOrNull { it.value == selectedValue } ?: throw NoSuchElementException(selectStrings[2])
}

/**
 * 解码字符串表：每段由若干块组成，首块长度单独给出，之后每块长度存放在前一块之后的字符中。
 */
private fun decodeStrings(
    size: Int,
    //编码文本、首块长度、密钥
    segments: List<Triple<String, Int, Int>>,
    mask: Int,
    charKeys: IntArray
): Array<String> {
    // Slots are filled through one counter across all segments, so the total number of chunks must
    // not exceed size.
    val decoded = Array(size) { "" }
    var count = 0
    for ((encoded, firstLength, key) in segments) {
        var chunkLength = firstLength
        // Starting at -1 with an increment before each read skips each length character; for a
        // first length of 5, indices 0 to 4 are read, the next length sits at 5, and the next
        // chunk starts at 6.
        var position = -1
        while (true) {
            position++
            val chars = encoded.substring(position, minOf(position + chunkLength, encoded.length)).toCharArray()
            // Only single-character chunks get this extra xor with mask.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor mask).toChar()
            }
            for (index in chars.indices) {
                // The charKeys index restarts at 0 for every chunk and repeats every 7 characters.
                chars[index] = (chars[index].code xor (key xor charKeys[index % 7])).toChar()
            }
            decoded[count++] = String(chars).intern()
            position += chunkLength
            if (position >= encoded.length) break
            chunkLength = encoded[position].code
        }
    }
    return decoded
}

@Suppress("ClassName")
private object selectStrings {
    private val table: Array<String> = decodeStrings(
        6,
        listOf(Triple("", 5, 19), Triple("", 19, 114)),
        0x7a,
        intArrayOf(120, 121, 23, 77, 82, 83, 122)
    )

    operator fun get(index: Int): String = table[index]
}

@Suppress("ClassName")
private object anchorStrings {
    /**
     * Built during the first composition of the anchor, since one entry supplies the icon's
     * contentDescription.
     */
    private val table: Array<String> = decodeStrings(
        6,
        listOf(Triple("", 28, 60), Triple("", 6, 122)),
        0x3a,
        intArrayOf(61, 53, 52, 85, 44, 59, 58)
    )

    operator fun get(index: Int): String = table[index]
}
