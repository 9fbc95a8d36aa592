package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.OSIntegrationManager
import java.io.File
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder

/** The stand-ins of stubs/ started as processes on free ports, and a browser that signs in on their pages. */
object StandIns {
    fun freePort(): Int = ServerSocket(0).use { it.localPort }

    /** Starts `java stubs/<name>.java <port> <args>` and waits until it answers [probe]. */
    fun start(name: String, port: Int, probe: String, vararg args: String): Process {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "stubs/$name.java", port.toString(), *args)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        repeat(300) {
            val answered = runCatching { (URI("http://127.0.0.1:$port$probe").toURL().openConnection() as HttpURLConnection).responseCode }.isSuccess
            if (answered) return process
            Thread.sleep(100)
        }
        process.destroy()
        error("$name did not start")
    }

    /** Posts the sign-in form of the page at [url] as [email]; returns the answer's body (the token page when manual). */
    fun signIn(url: String, email: String, name: String = email.substringBefore('@')): String {
        val uri = URI(url)
        val query = (uri.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
        val form = mapOf("email" to email, "name" to name, "redirect_uri" to (query["redirect_uri"] ?: ""), "state" to (query["state"] ?: ""))
            .entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, Charsets.UTF_8)}" }
        val connection = URI("${uri.scheme}://${uri.authority}/login").toURL().openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(form.toByteArray()) }
        return connection.inputStream.bufferedReader().readText()
    }

    /** An OS integration whose browser signs in as [email] on every page it is sent to (none when null). */
    fun browser(email: String?, opened: MutableList<String> = mutableListOf()): OSIntegrationManager =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OSIntegrationManager::class.java)) { _, method, args ->
            if (method.name == "openUrl") {
                val url = args[0] as String
                opened += url
                if (email != null) Thread { signIn(url, email) }.start()
            }
            if (method.returnType == Boolean::class.javaPrimitiveType) false else if (method.returnType == String::class.java) "" else null
        } as OSIntegrationManager
}
