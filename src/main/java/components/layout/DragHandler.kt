/*
 * Moves a window with the pointer. register records where the window and the pointer stood at the
 * press and adds the listeners. Each drag moves the window by the pointer's distance from that
 * start. The release listener removes both listeners, so every drag needs a new register.
 */
package components.layout

import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntOffset
import java.awt.MouseInfo
import java.awt.Point
import java.awt.Window
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter

// Moves the window with the mouse from a press until the release (as Compose's WindowDraggableArea does).
internal class DragHandler(private val window: Window) {
    /**
     * Overwritten by register. Until then it holds the values from construction time.
     */
    private var location = window.location.toOffset()
    private var pointStart = MouseInfo.getPointerInfo().location.toOffset()

    private val dragListener = object : MouseMotionAdapter() {
        override fun mouseDragged(event: MouseEvent) = drag()
    }
    private val removeListener = object : MouseAdapter() {
        // Removing both listeners here ends the drag. Without this, later pointer movement would
        // keep moving the window.
        override fun mouseReleased(event: MouseEvent) {
            window.removeMouseMotionListener(dragListener)
            window.removeMouseListener(this)
        }
    }

    suspend fun handle(scope: PointerInputScope) = scope.detectWindowDrag(this)

    fun register() {
        location = window.location.toOffset()
        pointStart = MouseInfo.getPointerInfo().location.toOffset()
        window.addMouseListener(removeListener)
        window.addMouseMotionListener(dragListener)
    }

    private fun drag() {
        val point = MouseInfo.getPointerInfo().location.toOffset()
        // With the window at (100,50), the press at (400,300) and the pointer now at (420,310),
        // the window moves to (120,60).
        val moved = location + (point - pointStart)
        window.setLocation(moved.x, moved.y)
    }

    private fun Point.toOffset() = IntOffset(x, y)
}
