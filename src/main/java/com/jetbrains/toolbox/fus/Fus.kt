/*
 * Declares the ids of the usage events the UI reports. Each Counter pairs an id with a factory
 * that builds a fresh, empty field object of its event type. The logger calls that factory once
 * per event, fills the object and records the id with its fields. Each State pairs an id with a
 * value type and is recorded as a single value.
 */
package com.jetbrains.toolbox.fus

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIEvent
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UILeftoverDirectories
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIPopupEvent
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIServiceAction
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UISettings
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UITabAction
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIToolAction

// The usage counters and states the UI reports, each under its own id
object Fus {
    // an event of a counter carries the fields of T
    class Counter<T : UIEvent>(val id: String, val fields: () -> T)

    // a state reports its current value
    class State<V>(val id: String)

    object Counters {
        object UI {
            val availableTools = Counter("ui.availableTools") { UIToolAction() }
            val installedTools = Counter("ui.installedTools") { UIToolAction() }
            val installedToolsPopup = Counter("ui.installedToolsPopup") { UIPopupEvent() }
            /**
             * The property name and the id differ: these events are recorded under ui.account.
             */
            val jetBrainsAccount = Counter("ui.account") { UIEvent() }
            val leftoverIDEDirectories = Counter("ui.leftoverIDEDirectories") { UILeftoverDirectories() }
            val notifications = Counter("ui.notifications") { UIEvent() }
            val openDataFolder = Counter("ui.openDataFolder") { UIEvent() }
            val projects = Counter("ui.projects") { UITabAction() }
            val selfSettings = Counter("ui.selfSettings") { UISettings() }
            val selfTabs = Counter("ui.selfTabs") { UIEvent() }
            val services = Counter("ui.services") { UITabAction() }
            val servicesActions = Counter("ui.servicesActions") { UIServiceAction() }
            val servicesOpenWebsite = Counter("ui.servicesOpenWebsite") { UIServiceAction() }
            val shellScripts = Counter("ui.shellScripts") { UIEvent() }
            val thirdPartySoftware = Counter("ui.thirdPartySoftware") { UIEvent() }
            val toolOpenWebsite = Counter("ui.toolOpenWebsite") { UIToolAction() }
            val toolSettings = Counter("ui.toolSettings") { UISettings() }
            val tools = Counter("ui.tools") { UITabAction() }
            val whatsNew = Counter("ui.whatsNew") { UIToolAction() }
            /**
             * This is a second getter for whatsNew under a capitalised name. The JVM name keeps it
             * from clashing with getWhatsNew, the getter of whatsNew itself.
             */
            @get:JvmName("getWhatsNewCounter")
            val WhatsNew get() = whatsNew
            /**
             * The id is in lower camel case, although the property name is not.
             */
            val VMOptions = Counter("ui.vmOptions") { UIEvent() }
        }
    }

    object States {
        object UI {
            /**
             * It is logged with a Tab as its value and recorded as one field named value.
             */
            val tabs = State<Tab>("ui.tabs")
        }
    }
}
