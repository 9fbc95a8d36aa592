// Stand-in for the organisation-configuration library: its machine configuration type
package com.jetbrains.tbe.config.machine

import java.io.ByteArrayInputStream
import java.security.Principal
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Date

// The organisation server this machine is bound to, with the certificates to trust for it
data class TbeMachineConfig(
    val companyName: String,
    val displayName: String,
    val tbeServerUrl: String,
    val companyLogoUrl: String? = null,
    val httpsTrustStore: List<TrustedCertificate> = emptyList(),
) {
    // one X.509 certificate (DER), with its names as the screens show them
    class TrustedCertificate(val encoded: ByteArray) {
        /**
         * Parsed once, at construction: bytes that are not an X.509 certificate make the
         * constructor throw.
         */
        private val x509 = CertificateFactory.getInstance("X.509").generateCertificate(ByteArrayInputStream(encoded)) as X509Certificate

        val subjectDN: Principal get() = x509.subjectX500Principal
        val issuerDN: Principal get() = x509.issuerX500Principal
        val notBefore: Date get() = x509.notBefore
        val notAfter: Date get() = x509.notAfter
        /**
         * The names are the X500Principal default strings, RFC 2253 form.
         */
        val subject: String get() = subjectDN.name
        val issuer: String get() = issuerDN.name
        /**
         * The serial is hexadecimal without leading zeros or separators, e.g. serial 255 gives
         * "ff".
         */
        val serial: String get() = x509.serialNumber.toString(16)
    }
}
