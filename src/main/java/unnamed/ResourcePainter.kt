package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource

/** The image resource at [path]; where the program ships none under that name (a hidden name reads as empty), the plain [placeholder] image. */
@Composable
fun resourcePainter(path: String, placeholder: String): Painter =
    painterResource(if (path.isNotEmpty() && Thread.currentThread().contextClassLoader.getResource(path) != null) path else placeholder)
