/*
 * Parses a data: URL into its media type, base64 flag and payload, and decodes the payload to
 * bytes when asked; fromString returns null for any other text.
 */
package com.jetbrains.toolbox

import java.net.URLDecoder
import java.util.Base64

// A data: URL (RFC 2397): data:[<media type>][;base64],<data>
class DataUrl private constructor(val mediaType: String, private val base64: Boolean, private val data: String) {

    /**
     * Base64 payloads go through the MIME decoder, which skips line breaks. Other payloads are
     * percent-decoded, with each + first made %2B so it stays a plus; for example, a+b%20c gives
     * a+b c.
     */
    fun rawData(): ByteArray =
        if (base64) Base64.getMimeDecoder().decode(data)
        else URLDecoder.decode(data.replace("+", "%2B"), Charsets.UTF_8).toByteArray(Charsets.UTF_8)

    companion object {
        /** Null when [s] is not a data URL. */
        @JvmStatic
        fun fromString(s: String): DataUrl? {
            if (!s.startsWith("data:", ignoreCase = true)) return null
            val comma = s.indexOf(',')
            if (comma < 0) return null
            // The text between "data:" and the first comma, split on semicolons. Only parameters
            // after the first can set base64, and an empty media type becomes text/plain.
            val params = s.substring(5, comma).split(';')
            val base64 = params.drop(1).any { it.equals("base64", ignoreCase = true) }
            val mediaType = params[0].ifEmpty { "text/plain" }.lowercase()
            return DataUrl(mediaType, base64, s.substring(comma + 1))
        }
    }
}
