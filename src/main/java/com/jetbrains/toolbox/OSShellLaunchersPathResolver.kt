package com.jetbrains.toolbox

import java.nio.file.Paths

// The default folder for the shell scripts that launch the tools
class OSShellLaunchersPathResolver {
    /**
     * Always a path under the local data folder; never null here.
     */
    fun resolveShellLinksTargetFolder(): String? =
        Paths.get(StandardPaths.getAppLocalDataLocation(), "scripts").toString()
}
