package compose.views

/**
 * The getter yields a change handler that discards the text it receives.
 */
internal val KitchenSink26Lambda1: (String) -> Unit
    internal inline get() = { it: String ->

    }
