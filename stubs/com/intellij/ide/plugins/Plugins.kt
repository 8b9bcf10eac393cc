// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.ide.plugins

interface IdeaPluginDescriptor {
    val name: String
}

interface DynamicPluginListener {
    fun beforePluginLoaded(pluginDescriptor: IdeaPluginDescriptor) {}
    fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) {}
    fun checkUnloadPlugin(pluginDescriptor: IdeaPluginDescriptor) {}
    fun beforePluginUnload(pluginDescriptor: IdeaPluginDescriptor, isUpdate: Boolean) {}
    fun pluginUnloaded(pluginDescriptor: IdeaPluginDescriptor, isUpdate: Boolean) {}
}
