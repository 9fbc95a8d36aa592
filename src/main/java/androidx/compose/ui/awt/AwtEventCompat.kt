package androidx.compose.ui.awt

import androidx.compose.ui.input.key.KeyEvent

// Removed from Compose; on the desktop the native event of a key event is the AWT one.
val KeyEvent.awtEvent: java.awt.event.KeyEvent get() = nativeKeyEvent as java.awt.event.KeyEvent
