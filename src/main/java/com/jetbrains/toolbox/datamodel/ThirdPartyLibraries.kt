/*
 * Library and licence records, read from JSON with regular expressions instead of a parser; each
 * flat object becomes one Library.
 */
package com.jetbrains.toolbox.datamodel

object ThirdPartyLibraries {
    data class License(val name: String, val url: String)
    data class Library(val name: String, val url: String, val version: String, val license: License)
}

/**
 * Matches braces with none inside, so each array element is matched alone.
 */
private val objectPattern = Regex("""\{[^{}]*}""")
/**
 * Captures key and quoted value, keeping escaped quotes inside it; non-string values are skipped.
 */
private val fieldPattern = Regex(""""(\w+)"\s*:\s*"((?:[^"\\]|\\.)*)"""")

// Reads a JSON array of flat objects with the string fields name, url, version, license and licenseUrl
fun parseThirdPartyLibraries(text: String): List<ThirdPartyLibraries.Library> =
    objectPattern.findAll(text).map { obj ->
        val fields = fieldPattern.findAll(obj.value).associate { it.groupValues[1] to it.groupValues[2].replace(Regex("""\\(.)"""), "$1") }
        // Missing fields become empty strings; for a duplicate key, associate keeps the last
        // value.
        ThirdPartyLibraries.Library(
            fields["name"] ?: "",
            fields["url"] ?: "",
            fields["version"] ?: "",
            ThirdPartyLibraries.License(fields["license"] ?: "", fields["licenseUrl"] ?: ""),
        )
    }.toList()
