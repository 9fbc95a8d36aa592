package views

// The text table the main tabs' hotkey tooltips read; its texts are hidden, so it holds empty ones.
internal object UnnamedConstants {
    /**
     * A single slot, so only index 0 may be read.
     */
    val strings: Array<String> = Array(1) { "" }
}
