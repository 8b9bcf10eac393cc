/*
 * Calls the bootstrap startup once the IDE has created its application frame, after the default
 * handling runs.
 */
package com.ellera.astock.listeners

import com.ellera.astock.AStockBootstrap
import com.intellij.ide.AppLifecycleListener

class AStockAppLifecycleListener : AppLifecycleListener {

    override fun appFrameCreated(commandLineArgs: MutableList<String>) {
        super.appFrameCreated(commandLineArgs)
        AStockBootstrap.startup()
    }
}
