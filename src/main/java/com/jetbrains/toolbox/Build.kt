package com.jetbrains.toolbox

import java.time.Year

// Facts about the running build, taken from its install folder or the package manifest when there is one
object Build {
    private val buildPackage: Package? = Build::class.java.`package`

    // once the program has updated itself, it is the version its install folder holds, as an install that replaced itself
    val version: String = ApplicationManagerImpl.readProperties(UpdateManagerImpl.defaultInstallDir().resolve("tool.properties"))?.get("version")
        ?: buildPackage?.implementationVersion ?: "1.0-SNAPSHOT"
    /**
     * Also true when neither the install folder nor the manifest gives a version, because the
     * fallback ends in SNAPSHOT.
     */
    val isSNAPSHOT: Boolean = version.endsWith("SNAPSHOT")
    val applicationFullNameVersion: String = "${buildPackage?.implementationTitle ?: "toolbox-desktop"} $version"
    /**
     * Read from the system clock when Build is first used, not stored with the build.
     */
    val buildYear: Int = Year.now().value
}
