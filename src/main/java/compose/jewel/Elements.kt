/*
 * Renders parsed HTML nodes (headers, paragraphs, list items, images) as Compose UI, looking up
 * tag and attribute names in string tables decoded once at load. Paragraph spacing comes from the
 * top-level paddingRatios map, which is built from a second, separately decoded table. Img starts
 * with an empty byte state and fills it through loadImage inside a LaunchedEffect, so it draws
 * nothing until that state holds bytes. List bullets are found by walking up the node's parents to
 * the nearest list element.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import kotlinx.coroutines.CoroutineScope
import jewel.getUnit
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jetbrains.skia.Image
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

class Elements {
  companion object {
    /**
     * Decoded once when the companion is initialised; every tag and attribute comparison below
     * indexes into this array.
     */
    private val strings = decodeStrings()

    @Composable
    fun Header(level: Int, nodes: List<Node>, style: TextStyle) {
      // Content colour is onBackground in a light theme and white otherwise, so header text stays
      // readable on dark backgrounds.
      CompositionLocalProvider(LocalContentColor provides if (MaterialTheme.colors.isLight) MaterialTheme.colors.onBackground else Color.White) {
        headerContent(style, level, nodes)
      }
    }

    @Composable
    fun Paragraph(nodes: List<Node>, style: TextStyle) {
      // Uses the ratio stored under the empty key, which is 0.25. For a 16sp style this gives 4.dp
      // of top padding and no bottom padding.
      val paddingValues = verticalPaddings(style.fontSize.value, paddingRatios.getValue(""))
      Content(nodes, style, Modifier.padding(paddingValues))
    }

    @Composable
    fun Li(nodes: List<Node>, style: TextStyle) {
      Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
      ) {
        // The bullet text is taken from the first node only and drawn before the nested content,
        // with a one-unit gap after it.
        Content(listOf(TextNode(computeListBullet(nodes.firstOrNull()))), style, Modifier.padding(end = getUnit(1)))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { Container(nodes) }
      }
    }

    @Composable
    fun Img(node: Node) {
      val externalResourceLoader = LocalExternalResourceLoader.current
      // Src comes from the attribute named by strings[23]; the LaunchedEffect below restarts
      // whenever it changes.
      val src = node.attr(strings[23])
      val bytes = remember { mutableStateOf(ByteArray(0)) }
      val scope = rememberCoroutineScope()
      LaunchedEffect(src) {
        loadImage(scope, bytes, externalResourceLoader, src)
      }
      // Stays empty until the load writes bytes into the state, and that write triggers a
      // recomposition.
      if (bytes.value.isEmpty()) return
      val image = Image.makeFromEncoded(bytes.value)
      if (src.endsWith(strings[16])) {
        val width = node.attr(strings[18]).toIntOrNull()
        val height = node.attr(strings[13]).toIntOrNull()
        val ratio = image.width.toFloat() / image.height
        // The width attribute wins; otherwise height times the aspect ratio is used, otherwise the
        // intrinsic width, capped at 392. An 800x400 image with no attributes gives 392 and a
        // height of 196, so both scales are 0.49.
        val sizeW = (width ?: (height?.times(ratio))?.toInt() ?: image.width).coerceAtMost(392)
        val sizeH = sizeW / ratio
        GifAnimation(Codec.makeFromData(Data.makeFromBytes(bytes.value)), sizeW.toFloat() / image.width, sizeH / image.height)
      }
      else Image(bitmap = image.toComposeImageBitmap(), contentDescription = node.attr(strings[29]))
    }

    @Composable
    private fun headerContent(style: TextStyle, level: Int, nodes: List<Node>) {
      ElementsCompanionHeader1(style, level, nodes)()

    }

    /**
     * Spacing goes on top only, scaled from the font size. A fontSize of 16 with a ratio of 1.5
     * gives 24.dp above and 0.dp below.
     */
    internal fun verticalPaddings(fontSize: Float, ratio: Float): PaddingValues {
      val size = fontSize * ratio
      return PaddingValues(top = size.dp, bottom = 0.dp)
    }

    private fun computeListBullet(node: Node?): String {
      val parent = if (node == null) null else parentList(node)
      if (parent == null) {
        return ""
      }
      val name = parent.tagName()
      // For this list tag the result is the 1-based position of the node's parent among the list's
      // strings[7] children. If the parent is the third such child the result is "3"; if it is not
      // found, indexOf returns -1 and the result is "0".
      if (name == strings[12]) {
        return "${parent.children().filter { it.tagName() == strings[7] }.indexOf(node!!.parent()) + 1}"
      }
      else if (parent.parent()?.tagName() == strings[27]) {
        return ""
      }
      return ""
    }

    /**
     * The walk starts at the node itself, so the node can be its own match. It returns null once
     * it passes the root.
     */
    private fun parentList(node: Node): Element? {
      var parent: Node? = node
      do {
        if (parent == null) {
          return null
        }
        else if (parent is Element) {
          val name = parent.tagName()
          if (name == strings[9] || parent.tagName() == strings[6]) {
            return parent
          }
        }
        parent = parent.parent()
      }
      while (true)
    }

    /**
     * Each char is XORed with i XOR a key chosen by the char's index mod 7, so the key pattern
     * repeats every seven chars.
     */
    private fun decryptString(i: Int, data: CharArray): String {
      (data.indices).forEach { c ->
        val key =
          when (c % 7) {
            0 -> 9
            1 -> 78
            2 -> 123
            3 -> 43
            4 -> 120
            5 -> 19
            else -> 45
          }
        data[c] = (data[c].code xor (i xor key)).toChar()
      }
      return (String(data) as java.lang.String).intern()
    }

    private fun decryptChars(value: String): CharArray {
      val data = value.toCharArray()
      if (data.size == 1) {
        // A one-char segment is XORed here and then again in decryptString.
        data[0] = (data[0].code xor 45).toChar()
      }
      return data
    }

    // Decodes the string table: two sources, each a run of segments where every
    // segment after the first is preceded by a char holding its length
    @Suppress("UNCHECKED_CAST")
    private fun decodeStrings(): Array<String> {
      val data = Array<String?>(34) { "" }
      var index = 0
      var source = ""
      var key = 117
      var length = 21
      // Starting at -1 lets the increment at the top of the loop land on 0 for the first segment,
      // which has no length char; for later segments the increment skips the length char.
      var position = -1
      var secondPart = false
      while (true) {
        position++
        data[index++] = decryptString(key, decryptChars(source.substring(position, minOf(position + length, source.length))))
        // Now points at the length char of the next segment, if there is one; after the second
        // source the loop ends.
        position += length
        if (position < source.length) {
          length = source[position].code
          continue
        }
        if (secondPart) {
          break
        }
        secondPart = true
        source = ""
        key = 107
        length = 'J'.code
        position = -1
      }
      return data as Array<String>
    }
  }
}

// Decodes the string table of the padding ratios, laid out like the companion's table
@Suppress("UNCHECKED_CAST")
private fun decodeStrings(): Array<String> {
  val data = Array<String?>(6) { "" }
  var index = 0
  var source = ""
  var key = 68
  var length = 2
  var position = -1
  var secondPart = false
  while (true) {
    position++
    data[index++] = decryptString(key, decryptChars(source.substring(position, minOf(position + length, source.length))))
    position += length
    if (position < source.length) {
      length = source[position].code
      continue
    }
    if (secondPart) {
      break
    }
    secondPart = true
    source = ""
    key = 81
    length = 2
    position = -1
  }
  return data as Array<String>
}

private fun decryptChars(value: String): CharArray {
  val data = value.toCharArray()
  if (data.size == 1) {
    // Single-char segments get an extra XOR before the positional XOR in decryptString.
    data[0] = (data[0].code xor 0x5d).toChar()
  }
  return data
}

private fun decryptString(i: Int, data: CharArray): String {
  (data.indices).forEach { c ->
    val key =
      when (c % 7) {
        0 -> 96
        1 -> 26
        2 -> 79
        3 -> 55
        4 -> 49
        5 -> 68
        else -> 93
      }
    data[c] = (data[c].code xor (i xor key)).toChar()
  }
  return (String(data) as java.lang.String).intern()
}

internal val paddingRatios = buildPaddingRatios()

/**
 * mapOf keeps the last value for a repeated key, and the empty key is listed last with 0.25, which
 * Paragraph reads.
 */
private fun buildPaddingRatios(): Map<String, Float> {
  val strings = decodeStrings()
  return mapOf(
    Pair(strings[4], 0.67f),
    Pair(strings[5], 0.83f),
    Pair(strings[1], 1f),
    Pair(strings[0], 1.33f),
    Pair(strings[2], 1.67f),
    Pair(strings[3], 2.33f),
    Pair("", 0.25f),
  )
}

/**
 * Passes the byte state to ElementsCompanionImg1 with the loader and src; Img draws only once that
 * state holds non-empty bytes.
 */
private fun loadImage(scope: CoroutineScope, bytes: MutableState<ByteArray>, loader: ExternalResourceLoader, src: String) =
  ElementsCompanionImg1(scope, bytes, loader, src).invokeSuspend()
