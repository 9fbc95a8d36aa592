/*
 * A product's HTML description with extra links; both are empty by default.
 */
package com.jetbrains.toolbox.datamodel

data class ProductOverview(
    val htmlDescription: String = "",
    val additionalLinks: List<ApplicationManagerModelAdditionalLink> = emptyList(),
)
