package com.jetbrains.toolbox.interop

import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.Structure
import com.sun.jna.WString
import com.sun.jna.platform.win32.WinDef
import com.sun.jna.win32.StdCallLibrary
import com.sun.jna.win32.W32APIOptions

/**
 * Windows shell calls: the folder picker and balloon notifications of the tray icon.
 * Only called on Windows; the libraries are loaded on first use.
 */
object NativeInteropWin32 {
    @Suppress("FunctionName")
    private interface Shell32 : StdCallLibrary {
        /**
         * A null return means the user cancelled the picker.
         */
        fun SHBrowseForFolderW(info: BrowseInfo): Pointer?
        fun SHGetPathFromIDListW(pidl: Pointer, path: CharArray): Boolean
        fun Shell_NotifyIconW(message: Int, data: NotifyIconData): Boolean
    }

    /**
     * The order must match the native BROWSEINFOW layout; moving a field shifts every offset after
     * it.
     */
    @Structure.FieldOrder("hwndOwner", "pidlRoot", "pszDisplayName", "lpszTitle", "ulFlags", "lpfn", "lParam", "iImage")
    class BrowseInfo : Structure() {
        @JvmField var hwndOwner: WinDef.HWND? = null
        @JvmField var pidlRoot: Pointer? = null
        @JvmField var pszDisplayName: Pointer? = null
        @JvmField var lpszTitle: WString? = null
        @JvmField var ulFlags: Int = 0
        @JvmField var lpfn: Pointer? = null
        @JvmField var lParam: Pointer? = null
        @JvmField var iImage: Int = 0
    }

    // NOTIFYICONDATAW up to the balloon texts; hWnd and uID name the icon, which is given by its data pointer
    @Structure.FieldOrder("cbSize", "hWnd", "uID", "uFlags", "uCallbackMessage", "hIcon", "szTip", "dwState", "dwStateMask", "szInfo", "uVersion", "szInfoTitle", "dwInfoFlags")
    class NotifyIconData : Structure() {
        /**
         * The value is read from the icon's memory, so it stays what the icon's owner set.
         */
        @JvmField var cbSize: Int = 0
        @JvmField var hWnd: Pointer? = null
        @JvmField var uID: Int = 0
        @JvmField var uFlags: Int = 0
        @JvmField var uCallbackMessage: Int = 0
        @JvmField var hIcon: Pointer? = null
        /**
         * The fixed-size arrays are stored inline; changing a length moves every later field and
         * breaks the layout.
         */
        @JvmField var szTip = CharArray(128)
        @JvmField var dwState: Int = 0
        @JvmField var dwStateMask: Int = 0
        @JvmField var szInfo = CharArray(256)
        @JvmField var uVersion: Int = 0
        @JvmField var szInfoTitle = CharArray(64)
        @JvmField var dwInfoFlags: Int = 0
    }

    /**
     * Lazy, so shell32 is loaded only when a Windows call is first made.
     */
    private val shell32: Shell32 by lazy { Native.load("shell32", Shell32::class.java, W32APIOptions.UNICODE_OPTIONS) }

    private const val BIF_RETURNONLYFSDIRS = 0x1
    private const val BIF_NEWDIALOGSTYLE = 0x40
    private const val NIM_MODIFY = 1
    private const val NIF_INFO = 0x10
    /**
     * The buffer SHGetPathFromIDListW writes into must hold MAX_PATH characters.
     */
    private const val MAX_PATH = 260

    /** Lets the user pick a folder; gives [initial] back when the picker is cancelled. */
    fun selectFolder(hwnd: WinDef.HWND, initial: WString): Any? {
        val info = BrowseInfo().apply {
            hwndOwner = hwnd
            ulFlags = BIF_RETURNONLYFSDIRS or BIF_NEWDIALOGSTYLE
        }
        val pidl = shell32.SHBrowseForFolderW(info) ?: return initial
        val path = CharArray(MAX_PATH)
        if (!shell32.SHGetPathFromIDListW(pidl, path)) return initial
        // Native.toString stops at the first NUL, so the zeroed rest of the buffer is dropped.
        return Native.toString(path)
    }

    /** Shows a balloon with [title] and [message] on the tray icon whose NOTIFYICONDATA [iconPtr] points at. */
    fun showNotification(iconPtr: Pointer?, title: WString, message: WString) {
        val icon = iconPtr ?: return
        // The structure is backed by the icon's own memory; read() loads its current fields, so
        // hWnd, uID and the rest keep their values when written back.
        val data = Structure.newInstance(NotifyIconData::class.java, icon).apply { read() }
        // At most 63 characters are copied into a zero-filled array of 64, so the text always ends
        // with a NUL; the message below works the same way with 255 of 256.
        data.szInfoTitle = CharArray(64).also { title.toString().take(63).toCharArray().copyInto(it) }
        data.szInfo = CharArray(256).also { message.toString().take(255).toCharArray().copyInto(it) }
        // OR keeps the icon's other flags; NIF_INFO makes the balloon fields count.
        data.uFlags = data.uFlags or NIF_INFO
        // This writes into the memory at [iconPtr], so the caller's structure keeps the balloon
        // texts and flag afterwards.
        data.write()
        shell32.Shell_NotifyIconW(NIM_MODIFY, data)
    }
}
