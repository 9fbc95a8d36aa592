package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel

// The whole tools model: installed (local), detected elsewhere (manual), installed through a link (auto) and the feed (remote)
data class ModelJson(
    val local: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val manual: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val auto: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val remote: List<ApplicationManagerModelRemoteEntryModel> = emptyList(),
) {
    // The installed entry of the given feed tool with the given build, if any
    fun matchLocalEntry(tool: ApplicationManagerModelRemoteEntryModel, build: String): ApplicationManagerModelLocalEntryModel? =
        local.firstOrNull { it.feedItem.applicationType == tool.feedItem.applicationType && it.feedItem.build == build }
}
