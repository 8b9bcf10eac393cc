/*
 * Drives the add-code search dialog from the tool window and from the settings page against the
 * StubServer market data, checking which results can be added and what the code list becomes.
 * Every Swing access goes through onEdt, and waits poll until the dialog's result rows appear.
 */
package com.ellera.astock

import com.ellera.astock.TestPlugin.all
import com.ellera.astock.TestPlugin.find
import com.ellera.astock.TestPlugin.onEdt
import com.ellera.astock.TestPlugin.waitUntil
import com.ellera.astock.core.AStockCore
import com.ellera.astock.core.data.AStockCode
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.ui.SearchTextField
import java.awt.event.ContainerAdapter
import java.awt.event.ContainerEvent
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTable
import javax.swing.JViewport
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class CodesTest {
    private val host = TestPlugin.host
    /**
     * The codes the state starts with; later checks expect them first.
     */
    private val defaults = listOf("000001", "399001", "399006")

    /** Searches in the dialog last shown; gives each result's name and ADD button. */
    private fun search(keyword: String, results: Int): Map<String, JButton> {
        // The host's DialogBuilder records lastShown; a dialog must already be open.
        val panel = DialogBuilder.lastShown!!.centerPanel!!
        val offEdt = AtomicBoolean()
        onEdt {
            // Listeners on each viewport flag any result row added off the Swing thread.
            panel.find<JViewport>().forEach { it.addContainerListener(object : ContainerAdapter() {
                override fun componentAdded(e: ContainerEvent) { if (!SwingUtilities.isEventDispatchThread()) offEdt.set(true) }
            }) }
            // Setting the text starts the search.
            panel.find<SearchTextField>().single().text = keyword
        }
        // Each result row has one ADD button, so the button count equals the result count.
        waitUntil("$results results for $keyword") { panel.find<JButton>().count { it.text == "ADD" } == results }
        assertFalse(offEdt.get(), "the results are shown off the Swing thread")
        // Keys are each row's second label; two rows with the same name would keep only the last.
        return onEdt {
            panel.find<JButton>().filter { it.text == "ADD" }
                .associateBy { button -> button.parent.find<JLabel>()[1].text }
        }
    }

    private fun codes() = AStockCore.aStockCodes.value.map { it.code }

    @Test
    fun `the title action's search adds a code that isn't in the list yet`() {
        val window = host.toolWindow("AStock")!!
        onEdt { window.show() }
        // Showing the window unlicensed opens the licence dialog first; the title action then
        // opens the search dialog.
        waitUntil("the licence dialog") { DialogBuilder.lastShown != null }
        onEdt { window.titleButtons.single { it.text == "Add Code" }.doClick() }

        // Both results have code 000001 and only the one already listed is disabled, so the check
        // is on more than the code.
        val found = search("000001", 2)
        assertFalse(onEdt { found.getValue("上证指数").isEnabled })
        onEdt { found.getValue("平安银行").doClick() }
        assertEquals(defaults + "000001", codes())
        assertEquals(AStockCode("平安银行", "000001", false), AStockCore.aStockCodes.value.last())
        // Once added, its button is disabled as well.
        assertFalse(onEdt { found.getValue("平安银行").isEnabled })
        assertTrue(TestPlugin.telemetry.contains("add_code table 000001"))

        // Clearing the text doesn't clear the rows: after 300 ms both remain and the list still
        // has four codes.
        onEdt { DialogBuilder.lastShown!!.centerPanel!!.find<SearchTextField>().single().text = "" }
        Thread.sleep(300)
        assertEquals(2, onEdt { DialogBuilder.lastShown!!.centerPanel!!.find<JButton>().count { it.text == "ADD" } })
        assertEquals(4, codes().size)
    }

    @Test
    fun `the settings page adds, removes, applies, resets and saves the list`() {
        val configurable = host.configurable!!
        // reset loads the saved list into the page's table.
        val page = onEdt { configurable.createComponent()!!.also { configurable.reset() } }
        val table = page.find<JTable>().single()
        fun button(text: String) = page.all().filterIsInstance<JButton>().single { it.text == text }
        val start = codes()

        onEdt { button("+").doClick() }
        // The settings page's + opens the same search dialog.
        val found = search("茅台", 1)
        onEdt { found.getValue("贵州茅台").doClick() }
        assertTrue(onEdt { configurable.isModified() })
        // Adding one row and removing row 0 leaves the starting row count.
        onEdt { table.setRowSelectionInterval(0, 0); button("-").doClick() }
        assertEquals(start.size, table.rowCount)
        onEdt { configurable.apply() }
        // Apply stores the table: the first code gone and 600519 appended.
        assertEquals(start.drop(1) + "600519", codes())
        assertFalse(onEdt { configurable.isModified() })

        // reset throws away the removal that wasn't applied.
        onEdt { table.setRowSelectionInterval(0, 0); button("-").doClick(); configurable.reset() }
        assertEquals(start.size, table.rowCount)
        assertFalse(onEdt { configurable.isModified() })
        onEdt { configurable.disposeUIResources() }

        // Exit saves the applied list, from which 上证指数 has gone.
        onEdt { host.exit() }
        val saved = File(TestPlugin.home, "config/options/AStockConfig.xml").readText()
        assertTrue("贵州茅台" in saved && "上证指数" !in saved, saved)
    }
}
