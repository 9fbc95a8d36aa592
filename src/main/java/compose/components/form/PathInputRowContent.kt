/*
 * Renders a link button that opens a native folder picker and writes the chosen directory into
 * pathState. Linux uses a Swing JFileChooser with the system look and feel. Windows calls
 * NativeInteropWin32.selectFolder with the window handle. macOS uses an AWT FileDialog, tuned
 * through JBR when that is available. The OS checks run one after another inside
 * preventWindowFocusLoss. When contextHelpFlagB is zero, the handler stops after the first branch
 * that changes the state.
 */
package compose.components.form

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.desktop.JBRFileDialog
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.interop.NativeInteropWin32
import com.sun.jna.Pointer
import com.sun.jna.WString
import com.sun.jna.platform.win32.WinDef.HWND
import compose.components.LinkButton
import java.awt.Component
import java.awt.FileDialog
import java.io.File
import javax.swing.JFileChooser
import javax.swing.UIManager
import org.tinylog.kotlin.Logger

internal class PathInputRowContent(
    private val filePickerLabel: String,
    private val dirty: Int,
    private val path: String,
    private val pathState: MutableState<TextFieldValue>
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(receiver: RowScope) {
        // Read during composition and captured by the click handler, where it decides whether
        // later OS checks still run.
        val contextHelpFlagB = contextHelpFlagB()

        val applicationWindow = LocalApplicationWindow.current

        LinkButton(
            filePickerLabel, {
                // Every return@preventWindowFocusLoss leaves only this block, not the composable.
                applicationWindow.preventWindowFocusLoss {
                    if (OS.isLinux()) {
                        try {
                            // A failure here is logged only at debug level, and the chooser still
                            // opens with whatever look and feel is active.
                            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName())
                        } catch (t: Throwable) {
                            Logger.debug(t)
                        }

                        val fileChooser =
                            JFileChooser().apply {
                                fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
                                // Browsing starts at path, not at the text currently in the field.
                                currentDirectory = File(path)
                            }

                        val result =
                            fileChooser.showOpenDialog(applicationWindow.window as Component)

                        // Cancel, an error, or picking the path already shown all leave the state
                        // as it is.
                        if (result != JFileChooser.APPROVE_OPTION || pathState.value.text == fileChooser.selectedFile.absolutePath) {
                            return@preventWindowFocusLoss
                        }
                        pathState.value =
                            pathState.value.copy(text = fileChooser.selectedFile.absolutePath)
                        if (contextHelpFlagB == 0) {
                            return@preventWindowFocusLoss
                        }
                    }

                    if (OS.isWindows()) {
                        // Uses the window's native handle as the dialog owner and the current text
                        // as the starting folder; the result is turned into a string before
                        // comparison.
                        val selectedValue = NativeInteropWin32.selectFolder(
                            HWND(Pointer.createConstant(applicationWindow.handle)),
                            WString(pathState.value.text)
                        ).toString()
                        if (selectedValue == pathState.value.text) {
                            return@preventWindowFocusLoss
                        }
                        pathState.value = pathState.value.copy(text = selectedValue)
                        if (contextHelpFlagB == 0) {
                            return@preventWindowFocusLoss
                        }
                    }

                    if (OS.isMac()) {
                        // The dialog is owned by the application window, and its file is seeded
                        // with path.
                        val filePicker = FileDialog(applicationWindow.window)

                        filePicker.file = path

                        val jbrPicker = JBRFileDialog.get(filePicker)

                        if (jbrPicker != null) {
                            // ORs 2 into the JBR hints when the runtime supports them; otherwise
                            // the plain AWT dialog is shown.
                            jbrPicker.hints = jbrPicker.hints or 2
                        }

                        // Showing an AWT FileDialog blocks until it closes, and file stays null
                        // after a cancel.
                        filePicker.isVisible = true

                        if (filePicker.file != null) {
                            val dir = File(filePicker.directory, filePicker.file)
                            // A chosen directory is used as is; for a file, its parent is taken,
                            // so picking /a/b/c.txt yields /a/b.
                            val absolutePath = if (dir.isDirectory) {
                                dir.absolutePath
                            } else {
                                dir.parentFile.absolutePath
                            }

                            if (absolutePath != pathState.value.text) {
                                pathState.value = pathState.value.copy(text = absolutePath)
                            }
                        }
                    }
                }
            }
        )

    }
}
