/*
 * Reads two properties files once, at construction: the machine file, which wins, and the user
 * file in the config folder, which is read only when there is no machine file. Accepting an
 * invitation writes the user file and leaving deletes it; both then republish solidConfig, keeping
 * the machine configuration when there is one. The top-level helpers convert between properties
 * and TbeMachineConfig.
 */
package com.jetbrains.toolbox.enterprise

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.SettingsManagerImpl
import java.io.StringReader
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Base64
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import org.tinylog.kotlin.Logger

/**
 * The enterprise configuration. An administrator's machine configuration ([machineConfigFile]) wins and can't be
 * left; otherwise the configuration the user took from an invitation (tbe-config.properties in the config folder).
 * Both are properties files: companyName, displayName, tbeServerUrl, companyLogoUrl, httpsTrustStore.<n> (base64 DER).
 */
class EnterpriseConfigManagerImpl(
    configDir: Path = SettingsManagerImpl.defaultConfigDir(),
    machineConfigFile: Path = defaultMachineConfigFile(),
) : EnterpriseConfigManager {
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    private val userConfigFile = configDir.resolve("tbe-config.properties")
    private val machineConfig = readTbeMachineConfig(machineConfigFile)

    /**
     * Under a machine configuration the user file is never read, so it has no effect while that
     * file exists.
     */
    override val solidConfig = MutableStateFlow(machineConfig ?: readTbeMachineConfig(userConfigFile))
    override val hasAdminLevelConfig: Boolean get() = machineConfig != null

    override suspend fun acceptConfigFromLink(suggestion: ToolboxEnterpriseMachineConfigSuggestion) {
        Files.createDirectories(userConfigFile.parent)
        // The user file is written even under a machine configuration, and then the published
        // value stays the machine one.
        Files.newBufferedWriter(userConfigFile).use { suggestion.config.toProperties().store(it, null) }
        solidConfig.value = machineConfig ?: suggestion.config
    }

    override suspend fun leaveOrganization() {
        Files.deleteIfExists(userConfigFile)
        solidConfig.value = machineConfig
    }

    companion object {
        /** -Dtoolbox.tbe.machine.config, by default /etc/toolbox-desktop/tbe-machine-config.properties. */
        fun defaultMachineConfigFile(): Path =
            Paths.get(System.getProperty("toolbox.tbe.machine.config", "/etc/toolbox-desktop/tbe-machine-config.properties"))
    }
}

/** The configuration in [file], or null when there is none or it can't be read. */
internal fun readTbeMachineConfig(file: Path): TbeMachineConfig? = runCatching {
    // runCatching is inline, so this return leaves readTbeMachineConfig itself; a missing file
    // gives null without a warning.
    if (!Files.exists(file)) return null
    Properties().apply { Files.newBufferedReader(file).use { load(it) } }.toTbeMachineConfig()
}.onFailure { Logger.warn(it) { "enterprise configuration $file" } }.getOrNull()

/**
 * Unlike readTbeMachineConfig, failures here, such as invalid certificate Base64, reach the
 * caller.
 */
internal fun parseTbeMachineConfig(text: String): TbeMachineConfig? = Properties().apply { load(StringReader(text)) }.toTbeMachineConfig()

private fun Properties.toTbeMachineConfig(): TbeMachineConfig? {
    // A missing or blank server URL means no configuration, whatever else is set.
    val server = getProperty("tbeServerUrl")?.takeIf { it.isNotBlank() } ?: return null
    val companyName = getProperty("companyName", "")
    // displayName defaults to companyName, which defaults to empty, and trailing slashes are cut
    // from the server URL. Certificates are read from httpsTrustStore.0 upward until the first
    // missing index, so with .0 and .2 but no .1 only .0 is kept.
    return TbeMachineConfig(
        companyName,
        getProperty("displayName", companyName),
        server.trimEnd('/'),
        getProperty("companyLogoUrl")?.takeIf { it.isNotEmpty() },
        generateSequence(0) { it + 1 }.map { getProperty("httpsTrustStore.$it") }.takeWhile { it != null }
            .map { TbeMachineConfig.TrustedCertificate(Base64.getDecoder().decode(it)) }.toList(),
    )
}

private fun TbeMachineConfig.toProperties() = Properties().also { properties ->
    properties["companyName"] = companyName
    properties["displayName"] = displayName
    properties["tbeServerUrl"] = tbeServerUrl
    companyLogoUrl?.let { properties["companyLogoUrl"] = it }
    // Indices start at 0 with no gaps, so the parser's takeWhile reads every certificate back.
    httpsTrustStore.forEachIndexed { index, cert -> properties["httpsTrustStore.$index"] = Base64.getEncoder().encodeToString(cert.encoded) }
}
