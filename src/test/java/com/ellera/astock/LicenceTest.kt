/*
 * Checks that without a licence each gated action opens the licence dialog and leaves the config
 * as it was. It also checks LicenseChecker.isAllowed, which returns true when the licensee name,
 * the licence id or this machine is listed and false with no list.
 */
package com.ellera.astock

import com.ellera.ab.AB
import com.ellera.astock.TestPlugin.onEdt
import com.ellera.astock.TestPlugin.waitUntil
import com.ellera.astock.core.AStockCore
import com.ellera.astock.hotfix.BlackListConfig
import com.ellera.astock.license.LicenseChecker
import com.ellera.astock.license.LicenseHolder
import com.ellera.astock.license.SupportStatus
import com.intellij.openapi.application.PermanentInstallationID
import com.intellij.openapi.ui.DialogBuilder
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class LicenceTest {
    private val host = TestPlugin.host

    @Test
    fun `an unlicensed user gets the licence dialog and the channel and refresh stay as they are`() {
        // The plug-in starts unlicensed, so each gate below should refuse.
        assertEquals(SupportStatus.NO_LICENSE, LicenseHolder.license().state)
        val window = host.toolWindow("AStock")!!
        onEdt { window.show() }
        waitUntil("the licence dialog on show") { DialogBuilder.lastShown != null }
        val config = AStockCore.aStockConfig.value

        // The gated entry points are the channel action, the refresh title button and selecting
        // the second tab.
        val tries = mapOf<String, () -> Unit>(
            "ChannelAction" to { host.perform(host.actions.getValue("AStock.ChannelAction")) },
            "refresh" to { window.titleButtons.single { it.text == "Start Refresh" }.doClick() },
            "tab" to { window.contentManager.setSelectedContent(window.contentManager.contents[1]) },
        )
        for ((name, attempt) in tries) {
            // Clearing lastShown makes each attempt prove it opened a dialog of its own.
            DialogBuilder.lastShown = null
            onEdt(attempt)
            waitUntil("the licence dialog after $name") { DialogBuilder.lastShown != null }
            // Any change of channel or refresh fails, naming the attempt.
            assertEquals(config, AStockCore.aStockConfig.value, name)
        }
        // The events are still logged, with false as their last value.
        assertTrue(TestPlugin.telemetry.containsAll(listOf("channel_toggle self_selected false", "refresh_report false false", "channel today_hot false")))
    }

    @Test
    fun `the blacklist lists licensee names, licence ids and machines`() {
        // Touching host starts the plug-in, so the flag can be read.
        host
        // The flag lists only this machine's installation id.
        TestPlugin.setFlag("""{"license_names":[],"license_ids":[],"machine_ids":["${PermanentInstallationID.get()}"]}""")
        // currentLicense reads the flag just set; the machine match alone gives true.
        assertTrue(LicenseChecker.isAllowed(LicenseChecker.currentLicense()!!, "Good Co", "L-2"), "this machine listed")

        val blacklist = AB.gson.fromJson(
            """{"license_names":["Bad Co"],"license_ids":["L-1"],"machine_ids":["other"]}""", BlackListConfig::class.java,
        )
        assertTrue(LicenseChecker.isAllowed(blacklist, "Bad Co", "L-2"), "name listed")
        assertTrue(LicenseChecker.isAllowed(blacklist, "Good Co", "L-1"), "id listed")
        assertFalse(LicenseChecker.isAllowed(blacklist, "Good Co", "L-2"), "none listed")
        assertFalse(LicenseChecker.isAllowed(null, "Good Co", "L-1"), "no remote list")
    }
}
