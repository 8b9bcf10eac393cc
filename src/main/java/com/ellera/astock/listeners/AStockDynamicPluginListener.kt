/*
 * Sends dynamic plugin lifecycle events to telemetry, but only for a plugin whose descriptor name
 * is exactly "AStock". Events for any other plugin go straight to the default implementations.
 * Each override records the event first and then calls super.
 */
package com.ellera.astock.listeners

import com.ellera.astock.telemetry.AStockTelemetry
import com.intellij.ide.plugins.DynamicPluginListener
import com.intellij.ide.plugins.IdeaPluginDescriptor

class AStockDynamicPluginListener : DynamicPluginListener {

    override fun beforePluginLoaded(pluginDescriptor: IdeaPluginDescriptor) {
        if (pluginDescriptor.name == "AStock") {
            AStockTelemetry.beforeLoad.track()
        }
        super.beforePluginLoaded(pluginDescriptor)
    }

    override fun checkUnloadPlugin(pluginDescriptor: IdeaPluginDescriptor) {
        if (pluginDescriptor.name == "AStock") {
            AStockTelemetry.checkUnload.track()
        }
        super.checkUnloadPlugin(pluginDescriptor)
    }

    override fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) {
        if (pluginDescriptor.name == "AStock") {
            AStockTelemetry.loaded.track()
        }
        super.pluginLoaded(pluginDescriptor)
    }

    override fun beforePluginUnload(
        pluginDescriptor: IdeaPluginDescriptor,
        isUpdate: Boolean,
    ) {
        if (pluginDescriptor.name == "AStock") {
            // isUpdate is passed to the tracker, so an unload that is part of an update is
            // recorded differently from a plain unload.
            AStockTelemetry.beforeUnload.track(isUpdate)
        }
        super.beforePluginUnload(pluginDescriptor, isUpdate)
    }

    override fun pluginUnloaded(
        pluginDescriptor: IdeaPluginDescriptor,
        isUpdate: Boolean,
    ) {
        if (pluginDescriptor.name == "AStock") {
            AStockTelemetry.unloaded.track(isUpdate)
        }
        super.pluginUnloaded(pluginDescriptor, isUpdate)
    }
}
