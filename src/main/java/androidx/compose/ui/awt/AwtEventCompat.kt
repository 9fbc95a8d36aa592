// Stand-in for Compose API the program calls that Compose 1.12 no longer has: a key event's awtEvent
package androidx.compose.ui.awt

import androidx.compose.ui.input.key.KeyEvent

// Removed from Compose; on the desktop a key event carries the AWT one.
val KeyEvent.awtEvent: java.awt.event.KeyEvent get() = awtEventOrNull!!
