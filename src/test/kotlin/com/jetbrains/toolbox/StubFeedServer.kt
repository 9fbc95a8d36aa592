package com.jetbrains.toolbox

import com.jetbrains.toolbox.accounts.StandIns

// The stand-in feed server (stubs/FeedServer.java), started once for the tests that use it and stopped when they end
object StubFeedServer {
    val port = StandIns.freePort()
    val url = "http://127.0.0.1:$port"

    init {
        val server = StandIns.start("FeedServer", port, "/feed")
        Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
    }
}
