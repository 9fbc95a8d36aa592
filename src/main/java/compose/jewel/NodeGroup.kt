/*
 * Pairs a list of jsoup nodes with a flag marking them as block content.
 */
package compose.jewel

import org.jsoup.nodes.Node

internal class NodeGroup(val isBlock: Boolean, val nodes: List<Node>)
