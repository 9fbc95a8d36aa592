package com.jetbrains.toolbox

// Thrown when an address given for a service can't be used; error.text says why
class InvalidUrlException(val error: Error) : IllegalArgumentException(error.text) {
    /**
     * Its text is also the exception's message.
     */
    data class Error(val text: String)
}
