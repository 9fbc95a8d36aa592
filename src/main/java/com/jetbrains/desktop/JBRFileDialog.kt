package com.jetbrains.desktop

import java.awt.FileDialog

/**
 * Stand-in for a runtime's own file dialog extension, which a stock JDK does not have.
 * It works on the plain AWT FileDialog: the hint for choosing directories (bit 2) turns on
 * the AWT property for directory dialogs on macOS, the only place the callers use it.
 */
class JBRFileDialog private constructor(private val dialog: FileDialog) {
    var hints: Int = 0
        set(value) {
            field = value
            // The system property is global to the process, so it applies to every FileDialog
            // shown afterwards, not only this one, until hints is set again.
            System.setProperty("apple.awt.fileDialogForDirectories", (value and SELECT_DIRECTORIES_HINT != 0).toString())
        }

    companion object {
        private const val SELECT_DIRECTORIES_HINT = 2

        @JvmStatic
        fun get(dialog: FileDialog): JBRFileDialog? = JBRFileDialog(dialog)
    }
}
