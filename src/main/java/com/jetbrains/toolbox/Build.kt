package com.jetbrains.toolbox

import java.time.Year

// Facts about the running build, taken from the package manifest when there is one
object Build {
    private val buildPackage: Package? = Build::class.java.`package`

    val version: String = buildPackage?.implementationVersion ?: "1.0-SNAPSHOT"
    val isSNAPSHOT: Boolean = version.endsWith("SNAPSHOT")
    val applicationFullNameVersion: String = "${buildPackage?.implementationTitle ?: "toolbox-desktop"} $version"
    val buildYear: Int = Year.now().value
}
