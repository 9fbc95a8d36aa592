package com.jetbrains.toolbox

import java.nio.file.Path
import kotlin.concurrent.thread

/**
 * Runs [command] in [folder] with the XDG folders under it, as a login session or a restart starts the program, until
 * it prints [expected] (at most a minute), then ends it and all it started; gives back what it printed.
 */
fun printedOnStart(command: List<String>, folder: Path, expected: String): String {
    val process = ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).apply {
        // Pointing the XDG folders under folder keeps the program's settings and data out of the
        // real home.
        environment()["XDG_CONFIG_HOME"] = folder.resolve(".config").toString()
        environment()["XDG_DATA_HOME"] = folder.resolve(".local/share").toString()
    }.start()
    val output = StringBuffer()
    try {
        // Output is read on a daemon thread so a program that never closes it cannot hold up the
        // JVM. StringBuffer is used because two threads touch it.
        thread(isDaemon = true) { process.inputStream.bufferedReader().forEachLine { output.append(it).append('\n') } }
        val end = System.currentTimeMillis() + 60_000
        // The loop ends on the expected text, on exit or after a minute. It never fails by itself;
        // the caller checks the text.
        while (expected !in output && process.isAlive && System.currentTimeMillis() < end) Thread.sleep(100)
    } finally {
        // Children are ended first, while they can still be reached through the parent.
        process.descendants().forEach { it.destroyForcibly() }
        process.destroyForcibly().waitFor()
    }
    return output.toString()
}
