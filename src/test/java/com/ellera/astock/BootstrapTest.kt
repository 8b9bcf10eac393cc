/*
 * Checks one start-up: the state gets a uid, a timestamp, the version and a use count, a second
 * ensureInitialized changes nothing, and exit logs the unload events and writes the state file.
 */
package com.ellera.astock

import com.ellera.astock.TestPlugin.onEdt
import com.ellera.astock.services.AppService
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class BootstrapTest {

    @Test
    fun `start-up runs once, the plug-in's load and unload are logged, and exit saves the state`() {
        val host = TestPlugin.host
        val state = AppService.instance.state
        assertTrue(!state.uid.isNullOrEmpty() && state.activeTimestamp > 0)
        assertEquals("2023.1.1", state.lastVersion)
        assertFalse(state.isUpgrade)
        AStockBootstrap.ensureInitialized()
        // Still "1" after the extra call, so the count was raised only once.
        assertEquals("1", state.usedCount)
        assertEquals(listOf("before_load", "loaded"), TestPlugin.telemetry.take(2))

        onEdt { host.exit() }
        // Exit logs both unload events, each with false.
        assertEquals(listOf("before_unload false", "unloaded false"), TestPlugin.telemetry.takeLast(2))
        val saved = File(TestPlugin.home, "config/options/AStockConfig.xml").readText()
        assertTrue(listOf(state.uid!!, "2023.1.1", "usedCount").all { it in saved }, saved)
    }
}
