/*
 * Checks ExternalResourceLoaderImpl against the test server. loadExternalLinkDescription must turn
 * a page into a LinkDescription with a title, a description and an absolute image URL, and load
 * must return the raw bytes for a path relative to the server.
 */
package com.jetbrains.toolbox

import java.io.File
import java.net.URI
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking

// A link preview read from the stand-in's page (stubs/pages/codepad.html, served as /page/codepad.html)
class ExternalResourceLoaderImplTest {
    @Test
    fun linkDescriptionIsReadFromThePage() = runBlocking {
        val loader = ExternalResourceLoaderImpl("${StubFeedServer.url}/feed")
        val description = loader.loadExternalLinkDescription(URI("${StubFeedServer.url}/page/codepad.html"), "token")
        assertEquals(
            ExternalResourceLoader.LinkDescription("CodePad", "An IDE for Java and Kotlin.", "${StubFeedServer.url}/page/codepad.png"),
            description,
        )
        // The bytes are compared with the file on disk that the server serves under that path.
        assertContentEquals(File("stubs/pages/codepad.png").readBytes(), loader.load("page/codepad.png"))
    }
}
