package views

// The text table the main tabs' hotkey tooltips read; its encoded data did not survive, so it holds empty texts.
internal object UnnamedConstants {
    val strings: Array<String> = Array(1) { "" }
}
