package com.jetbrains.toolbox

import java.io.File
import java.net.ServerSocket
import java.net.URI

// The stand-in feed server (stubs/FeedServer.java), started once for the tests that use it and stopped when they end
object StubFeedServer {
    val port = ServerSocket(0).use { it.localPort }
    val url = "http://127.0.0.1:$port"

    init {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val server = ProcessBuilder(java, "stubs/FeedServer.java", port.toString()).inheritIO().start()
        Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
        for (attempt in 1..300) {
            if (runCatching { URI("$url/feed").toURL().readText() }.isSuccess) break
            Thread.sleep(100)
        }
    }
}
