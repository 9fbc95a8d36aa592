package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

// A tool waiting for its licence to be accepted before it is installed
data class ToolAndItem(val tool: ApplicationManagerModelRemoteFeedItem, val item: RemoteFeedItem)
