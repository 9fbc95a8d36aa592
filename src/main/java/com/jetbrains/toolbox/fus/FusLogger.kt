package com.jetbrains.toolbox.fus

import com.jetbrains.toolbox.fus.FusEnums.NotificationType
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIEvent

/**
 * Builds usage events from the counters and states and hands each one, as its id and its fields, to [record].
 * A configurator may set the fields on its receiver or on its parameter; objects of type (T) -> Unit are taken too.
 */
class FusLogger(private val record: (id: String, fields: Map<String, Any?>) -> Unit = { _, _ -> }) {

    fun log(counter: Fus.Counter<*>, action: UIAction, generator: UIGenerator, type: NotificationType? = null) {
        val event = counter.fields()
        event.action = action
        event.generator = generator
        // The base event has no "type" property, so type is put by key, and only when given.
        if (type != null) event.fields["type"] = type
        record(counter.id, event.fields)
    }

    fun <V> log(state: Fus.State<V>, value: V) {
        // A state event carries a single field, "value".
        record(state.id, mapOf("value" to value))
    }

    fun <T : UIEvent> logVararg(counter: Fus.Counter<T>, configurator: T.(T) -> Unit) {
        val event = counter.fields()
        // The event is passed as both receiver and argument, so either style of configurator
        // works.
        event.configurator(event)
        record(counter.id, event.fields)
    }

    // the configurator is a (T) -> Unit; taking it as Function<Unit> keeps lambdas on the overload above
    fun <T : UIEvent> logVararg(counter: Fus.Counter<T>, configurator: Function<Unit>) {
        // The configurator must take exactly one argument of type T; any other function fails at
        // the cast or at the call.
        @Suppress("UNCHECKED_CAST")
        logVararg(counter) { (configurator as (T) -> Unit)(it) }
    }
}
