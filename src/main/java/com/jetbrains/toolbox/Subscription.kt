package com.jetbrains.toolbox

// What a signal returns to a listener of T: disposing it ends the listening
fun interface Subscription<T> {
    /**
     * Ends the listening this subscription was returned for.
     */
    fun dispose()
}
