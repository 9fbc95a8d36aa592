package unnamed

import com.sun.jna.Pointer

// The native tray icon a notification is shown at.
class TrayIcon(val trayIconPtr: Pointer?)
