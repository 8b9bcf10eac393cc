// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.ide

interface AppLifecycleListener {
    fun appFrameCreated(commandLineArgs: MutableList<String>) {}
}
