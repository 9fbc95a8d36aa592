/*
 * Full licence text as HTML; null when there is none.
 */
package com.jetbrains.toolbox.datamodel

data class LicenseAgreement(val fullHtml: String? = null)
