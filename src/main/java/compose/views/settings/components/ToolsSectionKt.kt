package compose.views.settings.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localDiskUsage
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localSettingsManager
import com.jetbrains.toolbox.demo.localStatisticsManager
import compose.components.decorations.FadeInOut
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.FormFields
import compose.components.form.PathInput
import compose.components.form.formField
import compose.components.layout.CollapsibleColumnScope
import navigation.localNavigator

@Composable
fun ToolsSection(
	onClick: () -> Unit,
	modifier: Modifier = Modifier,
	expanded: Boolean = false,
) {
    val settingsManager = localSettingsManager.current
	val statManager = localStatisticsManager.current
	val navigator = localNavigator.current
	val diskUsageService = localDiskUsage.current
	val i18n = localI18n.current
	val diskUsage = diskUsageService.getDiskUsage().collectAsState()
	val settingsUIState = settingsManager.getSettings().collectAsState()

	val content: @Composable CollapsibleColumnScope.() -> Unit = {
		val applicationManager = localApplicationManager.current

		BooleanPreference(
			caption = i18n.tr(contentStrings[13]),
			checked = settingsUIState.value.tools.updateAllAutomatically,
			onValueChange = settingsManager::setAutomaticallyUpdateAllTools,
		)

		val installLoc = settingsUIState.value.install_location
		val appLocalDataLocation = StandardPaths.getAppLocalDataLocation()
		val defaultInstallDirectory = installLoc?.ifEmpty { appLocalDataLocation } ?: appLocalDataLocation

		PathInput(
			value = defaultInstallDirectory,
			label = i18n.tr(contentStrings[7]),
			helperText = i18n.tr(contentStrings[15]),
			onSelected = { applicationManager.setInstallLocation(it) },
			initialPath = appLocalDataLocation
		)

		BooleanPreference(
			caption = i18n.tr(contentStrings[8]),
			checked = settingsUIState.value.channelHistory > 1,
			onValueChange = settingsManager::setChannelHistory,
			additionalContentWhenChecked = {
				val oldVersionsSize = diskUsage.value.appDirectoriesDiskUsageBytes

				TextBanner(
					message = i18n.tr(
						ToolsSectionPanelStrings.keepHistoryFormat(
							oldVersionsSize = formatFileSize(oldVersionsSize)
						)
					),
					type = Banner.InfoType.WARNING
				)
			}
		)

		if (OS.isMac()) {
			BooleanPreference(
				caption = i18n.tr(contentStrings[9]),
				checked = settingsUIState.value.tools.restartDockWhenUpdated,
				onValueChange = settingsManager::setRestartDockWhenUpdated,
				help = i18n.tr(contentStrings[4])
			)
		}

		BooleanPreference(
			caption = i18n.tr(contentStrings[10]),
			modifier = Modifier
				.formField(FormFields.ShellScripts),
			checked = settingsUIState.value.shellScripts.enabled,
			onValueChange = settingsManager::setShellScriptsEnabled,
		)

		FadeInOut(
			visible = settingsUIState.value.shellScripts.enabled,
			onAnimationFinish = { scroll.animateScrollTo(scroll.maxValue) }
		) {
			TextInput(
				value = settingsUIState.value.shellScripts.directory,
				label = i18n.tr(ToolsSectionPanelStrings.shellScriptLocation),
				onValueChange = settingsManager::setShellScriptsDirectory,
				helperText = i18n.tr(ToolsSectionPanelStrings.shellScriptLocationHelper)
			)
		}

		val layoutDirection = LocalLayoutDirection.current

		FadeInOut(
			visible = diskUsage.value.leftoverIDEDirectoryInfo.isNotEmpty(),
		) {
			CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
				val leftovers = diskUsage.value.leftoverIDEDirectoryInfo
				val size = leftovers.sumOf { it.second }

				TextBubbleBanner(
					leadingIconPath = Icons.delete,
					backgroundColor = alertBackgroundColor,
					borderColor = alertBorderColor,
					foregroundColor = alertForegroundColor,
					body = {
						LikeLink(i18n.tr(ToolsSectionPanelStrings.removeLeftoverFound(formatFileSize(size))))
					},
					actions = {
						LikeLink(
							i18n.tr(ToolsSectionPanelStrings.leftoverUnexpectedFile),
							onClick = { navigator.navigate("/feedback") }
						)
					}
				)
			}
		}

        FadeInOut(visible = diskUsage.value.downloadCacheBytes > 0L) {
            CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
                val cacheSize = diskUsage.value.downloadCacheBytes
                TextBubbleBanner(
                    leadingIconPath = Icons.delete,
                    backgroundColor = alertBackgroundColor,
                    borderColor = alertBorderColor,
                    foregroundColor = alertForegroundColor,
                    body = {
                        LikeLink(
                            i18n.tr(ToolsSectionPanelStrings.cachedInstallerFound(formatFileSize(cacheSize)))
                        )
                    },
                    actions = {
                        Button(
                            caption = i18n.tr(ToolsSectionPanelStrings.leftoverDeleteCache),
                            icon = BundledIconResource(Icons.delete),
                            enabled = cacheSize > 0,
                            onClick = {
                                diskUsageService.deleteDownloadCache()
                            }
                        )
                    }
                )
            }
        }
	}

	CollapsibleSection(
		title = i18n.tr(sectionStrings[3]),
		expanded = expanded,
		onClick = onClick,
		modifier = modifier,
		content = content,
	)
}

// Texts are stored XOR-encoded in packed blobs: the first segment has a known length,
// every following segment is preceded by a char holding its length.
private val sectionStrings: List<String> = mutableListOf<String>().apply {
	unpackStrings("", 28, { decodeSectionString(24, it) }, this)
	unpackStrings("", 7, { decodeSectionString(21, it) }, this)
}

private val contentStrings: List<String> = mutableListOf<String>().apply {
	unpackStrings("", 13, { decodeContentString(115, it) }, this)
	unpackStrings("", 28, { decodeContentString(4, it) }, this)
}

private fun unpackStrings(blob: String, firstLength: Int, decode: (String) -> String, target: MutableList<String>) {
	var length = firstLength
	var index = 0
	while (true) {
		target += decode(blob.substring(index, index + length))
		index += length
		if (index >= blob.length) {
			break
		}
		length = blob[index].code
		index++
	}
}

private fun decodeSectionString(key: Int, segment: String): String {
	val chars = segment.toCharArray()
	if (chars.size < 2) {
		chars[0] = (chars[0].code xor 0x17).toChar()
	}
	for (i in chars.indices) {
		val mix = when (i % 7) {
			0 -> 11
			1 -> 94
			2 -> 6
			3 -> 45
			4 -> 106
			5 -> 43
			else -> 23
		}
		chars[i] = (chars[i].code xor (key xor mix)).toChar()
	}
	return String(chars).intern()
}

private fun decodeContentString(key: Int, segment: String): String {
	val chars = segment.toCharArray()
	if (chars.size < 2) {
		chars[0] = (chars[0].code xor 0x45).toChar()
	}
	for (i in chars.indices) {
		val mix = when (i % 7) {
			0 -> 32
			1 -> 74
			2 -> 52
			3 -> 107
			4 -> 89
			5 -> 59
			else -> 69
		}
		chars[i] = (chars[i].code xor (key xor mix)).toChar()
	}
	return String(chars).intern()
}
