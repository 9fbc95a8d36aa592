@file:JvmName("Sha256Kt")

package com.jetbrains.toolbox.util

import java.security.MessageDigest

/**
 * The digest is always 32 bytes, and a new MessageDigest per call keeps concurrent calls apart.
 */
fun sha256(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)

/** Bytes as upper-case hex pairs joined by colons, as certificate fingerprints are shown. */
fun fingerprint(digest: ByteArray): String = digest.joinToString(":") { "%02X".format(it) }
