/*
 * Describes the fields of each kind of usage event as classes whose properties live in one ordered
 * map per event. Every property is delegated to that map under its own name, so subclasses add
 * keys to the map UIEvent creates. The logger sends that map as it stands. Helper methods fill
 * several fields at once.
 */
package com.jetbrains.toolbox.fus

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.fus.FusEnums.SelfSettingsSection
import com.jetbrains.toolbox.fus.FusEnums.ToolId
import com.jetbrains.toolbox.fus.FusEnums.ToolType
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIButton
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISelectedItem
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.fus.FusEnums.UITab

// The fields of each kind of usage event; a field that is never set is not sent
object FusFieldDescriptions {
    open class UIEvent {
        // set fields by name, in the order they were set
        val fields: MutableMap<String, Any?> = LinkedHashMap<String, Any?>().withDefault { null }

        /**
         * Reading a key that was never set gives null because of withDefault; without it the
         * delegated getter would throw. Assigning null stores the key with a null value rather
         * than removing it.
         */
        var action: UIAction? by fields
        var generator: UIGenerator? by fields

        /**
         * A method named setAction would have the same JVM signature as the property's setter, so
         * it is renamed to putAction.
         */
        @JvmName("putAction")
        fun setAction(value: UIAction) { action = value }

        @JvmName("putGenerator")
        fun setGenerator(value: UIGenerator) { generator = value }
    }

    class UIToolAction : UIEvent() {
        var tool: String? by fields
        var build: String? by fields
        var linkType: String? by fields
        var source: UISource? by fields
        var tab: UITab? by fields

        fun withTool(item: ApplicationManagerModelRemoteFeedItem) {
            tool = item.applicationType
            build = item.build
        }

        // the event is about this program itself
        fun withSelf(version: String) {
            // self has no property, so it is put straight into the map; build then carries the
            // version.
            fields["self"] = true
            build = version
        }
    }

    class UISettings() : UIEvent() {
        /**
         * Lets a caller fill the fields in the same expression that creates the event.
         */
        constructor(configure: (UISettings) -> Unit) : this() {
            configure(this)
        }

        var section: SelfSettingsSection? by fields
        var language: String? by fields
        var tab: UITab? by fields
        var button: UIButton? by fields
        var tool: String? by fields
        var build: String? by fields
        var toolId: ToolId? by fields

        @JvmName("putSection")
        fun setSection(value: SelfSettingsSection) { section = value }
    }

    class UIServiceAction : UIEvent() {
        var source: UISource? by fields
        var service: String? by fields
        var linkType: String? by fields
    }

    class UITabAction : UIEvent() {
        var type: ToolType? by fields
    }

    class UILeftoverDirectories : UIEvent() {
        var all: Boolean? by fields
        var tool: String? by fields
        var version: String? by fields
    }

    class UIPopupEvent : UIEvent() {
        var manuallyInstalled: Boolean? by fields
        var selectedItem: UISelectedItem? by fields
    }
}
