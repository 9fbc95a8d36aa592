/*
 * Builds the collapsible tools settings section in Compose. It reads managers and services from
 * composition locals and turns the settings and disk-usage streams into state. It fills the
 * section with preferences whose values come from that state and whose changes go back to the
 * settings or application manager. Disk-usage values decide whether the history warning,
 * leftover-directory banner and download-cache field appear. Labels are looked up by index in two
 * lists that are built once, when the file loads, by splitting packed blobs into segments and
 * decoding each one.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Column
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

/**
 * onClick and expanded go straight to CollapsibleSection; modifier styles only its accordion
 * switch.
 */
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
	// Each collectAsState here makes the section recompose whenever the disk-usage or settings
	// stream emits a new value.
	val diskUsage = diskUsageService.getDiskUsage().collectAsState()
	val settingsUIState = settingsManager.settings.collectAsState()

	// This lambda is the section's content. For example, a null or empty install_location shows
	// the app local data path in the path input.
	val content: @Composable CollapsibleColumnScope.() -> Unit = {
		val applicationManager = localApplicationManager.current

		BooleanPreference(
			text = i18n.tr(contentStrings[13]),
			value = settingsUIState.value.tools.updateAllAutomatically,
			onChange = settingsManager::setAutomaticallyUpdateAllTools,
		)

		val installLoc = settingsUIState.value.install_location
		val appLocalDataLocation = StandardPaths.getAppLocalDataLocation()
		val defaultInstallDirectory = installLoc?.ifEmpty { appLocalDataLocation } ?: appLocalDataLocation

		PathInput(
			path = defaultInstallDirectory,
			label = i18n.tr(contentStrings[7]),
			description = i18n.tr(contentStrings[15]),
			onValueChange = { applicationManager.setInstallLocation(it) },
			filePickerLabel = i18n.tr(contentStrings[7])
		)

		BooleanPreference(
			text = i18n.tr(contentStrings[8]),
			value = settingsUIState.value.channelHistory > 1,
			onChange = settingsManager::setChannelHistory,
			content = {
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

		Column { ToolsSectionContent(diskUsage, i18n, applicationManager).run { invoke() } }

		if (OS.isMac()) {
			// Shown only on macOS; elsewhere the stored dock setting is kept but has no control in
			// this section.
			BooleanPreference(
				text = i18n.tr(contentStrings[9]),
				value = settingsUIState.value.tools.restartDockWhenUpdated,
				onChange = settingsManager::setRestartDockWhenUpdated,
				help = i18n.tr(contentStrings[4])
			)
		}

		BooleanPreference(
			text = i18n.tr(contentStrings[10]),
			modifier = Modifier
				.formField(FormFields.ShellScripts),
			value = settingsUIState.value.shellScripts.enabled,
			onChange = settingsManager::setShellScriptsEnabled,
		)

		FadeInOut(
			visible = settingsUIState.value.shellScripts.enabled,
			onAnimationEnd = SectionVisibilityListener(this)
		) {
			// The content lambda is invoked with the fade scope as its receiver, so the
			// shell-script fields animate in and out with the toggle above.
			ToolsSectionContentLambda(i18n, settingsUIState, settingsManager)(this)
		}

		val layoutDirection = LocalLayoutDirection.current

		FadeInOut(
			visible = diskUsage.value.leftoverIDEDirectoryInfo.isNotEmpty(),
		) {
			// Re-provides the layout direction read in the section body, so the banner inside the
			// animated block uses that same direction.
			CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
				val leftovers = diskUsage.value.leftoverIDEDirectoryInfo
				// Sums the second element of each leftover pair. For example, entries of 100 and
				// 250 bytes give 350 for formatFileSize.
				val size = leftovers.sumOf { it.second }

				TextBubbleBanner(
					leadingIconPath = Icons.delete,
					backgroundColor = alertBackgroundColor,
					borderColor = alertBorderColor,
					foregroundColor = alertForegroundColor,
					body = {
						LikeLink(i18n.tr(ToolsSectionPanelStrings.removeLeftoverFound(formatFileSize(size))), LeftoverDirectoriesClickAction(statManager, navigator))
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
            // Shown only while the download cache holds more than zero bytes.
            ToolsDiskUsageField(layoutDirection, i18n, diskUsage, diskUsageService)
        }
	}

	CollapsibleSection(
		title = i18n.tr(sectionStrings[3]),
		expanded = expanded,
		onHeaderClick = onClick,
		accordionSwitchModifier = modifier,
		content = content,
	)
}

// Texts are stored XOR-encoded in packed blobs: the first segment has a known length,
// every following segment is preceded by a char holding its length.
private val sectionStrings: List<String> = mutableListOf<String>().apply {
	// Entries from both blobs are appended in order, so indexes run through the first blob's
	// entries and then the second's.
	unpackStrings("", 28, { decodeSectionString(24, it) }, this)
	unpackStrings("", 7, { decodeSectionString(21, it) }, this)
}

/**
 * Filled the same way as sectionStrings, with the content decoder.
 */
private val contentStrings: List<String> = mutableListOf<String>().apply {
	unpackStrings("", 13, { decodeContentString(115, it) }, this)
	unpackStrings("", 28, { decodeContentString(4, it) }, this)
}

/**
 * Example: firstLength 3 and blob "abc", then a char of code 2, then "de". This yields "abc",
 * reads the length 2, yields "de", and stops at index 6.
 */
private fun unpackStrings(blob: String, firstLength: Int, decode: (String) -> String, target: MutableList<String>) {
	// An empty blob adds sixteen empty entries and never calls decode.
	if (blob.isEmpty()) return repeat(16) { target += "" }
	var length = firstLength
	var index = 0
	while (true) {
		// substring throws if a length prefix reaches past the end of the blob.
		target += decode(blob.substring(index, index + length))
		index += length
		// Stops as soon as a segment ends at or beyond the blob length, so no length char is read
		// after the last segment.
		if (index >= blob.length) {
			break
		}
		// The code of this char is the next segment's length; the index then moves past it.
		length = blob[index].code
		index++
	}
}

private fun decodeSectionString(key: Int, segment: String): String {
	val chars = segment.toCharArray()
	// A one-char segment is XORed an extra time before the loop.
	if (chars.size == 1) {
		chars[0] = (chars[0].code xor 0x17).toChar()
	}
	for (i in chars.indices) {
		// The mix value cycles with period seven; for example, index 8 gives 8 % 7 = 1, which
		// selects 94.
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
	// intern returns the pooled instance, so equal decoded texts share one object.
	return String(chars).intern()
}

/**
 * Uses the same scheme as decodeSectionString, with its own single-char constant and mix cycle.
 */
private fun decodeContentString(key: Int, segment: String): String {
	val chars = segment.toCharArray()
	if (chars.size == 1) {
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
