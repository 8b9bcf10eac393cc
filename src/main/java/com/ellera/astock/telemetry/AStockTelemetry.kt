/*
 * Named events, each writing one info line of its name and values to this object's
 * java.util.logging logger. report, log, record and track all do the same thing.
 */
package com.ellera.astock.telemetry

import java.util.logging.Logger

/**
 * The plug-in's events. The analytics service can't be had, so each event writes one log line
 * with its name and values.
 */
object AStockTelemetry {

    /**
     * TestPlugin attaches its handler to a logger of this same name to capture the lines.
     */
    private val logger = Logger.getLogger(AStockTelemetry::class.java.name)

    class Event(private val name: String) {
        fun report(vararg values: Any?) = write(values)
        fun log(vararg values: Any?) = write(values)
        fun record(vararg values: Any?) = write(values)
        fun track(vararg values: Any?) = write(values)

        // Values are joined by spaces and trailing blanks are trimmed: report("table", "000001")
        // on add_code logs "add_code table 000001", a call without values logs just the name, and
        // a null value prints as "null".
        private fun write(values: Array<out Any?>) = logger.info("$name ${values.joinToString(" ")}".trimEnd())
    }

    val DYNAMIC_CHANNELS = Event("dynamic_channels")
    val ADD_CODE_DIALOG_SHOW = Event("add_code_dialog_show")
    val ADD_CODE = Event("add_code")
    val CHANNEL = Event("channel")
    val EDIT = Event("edit")
    val CODE = Event("code")
    val SORT = Event("sort")
    val dialogShown = Event("dialog_shown")
    val registerActionTriggered = Event("register_action_triggered")
    val beforeLoad = Event("before_load")
    val checkUnload = Event("check_unload")
    val loaded = Event("loaded")
    val beforeUnload = Event("before_unload")
    val unloaded = Event("unloaded")
    val stateReport = Event("state_report")
    val channelToggle = Event("channel_toggle")
    val refreshReport = Event("refresh_report")
    val toolWindowReport = Event("tool_window_report")
}
