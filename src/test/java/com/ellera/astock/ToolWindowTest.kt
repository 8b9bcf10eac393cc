/*
 * Drives the AStock tool window through the test host. Each test shows the window on the event
 * thread and waits for the quote table to fill. It then checks the tabs, cell values and colours,
 * the licence dialog, telemetry, sorting, and whether updates pause while the window is hidden.
 * The window and table are shared fields, and AStockCore holds the watched codes globally, so a
 * test that changes the codes restores them afterwards. Swing calls go through onEdt, while
 * waitUntil polls for results that arrive asynchronously.
 */
package com.ellera.astock

import com.ellera.astock.TestPlugin.find
import com.ellera.astock.TestPlugin.onEdt
import com.ellera.astock.TestPlugin.waitUntil
import com.ellera.astock.core.AStockCore
import com.ellera.astock.ui.StockDataTable
import com.intellij.openapi.ui.DialogBuilder
import java.awt.Color
import javax.swing.JLabel
import javax.swing.SortOrder
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ToolWindowTest {
    private val window = TestPlugin.host.toolWindow("AStock")!!
    /**
     * Lazy, since the table exists only after the first show has built the window content;
     * single() fails unless exactly one table is found.
     */
    private val table by lazy { window.component.find<StockDataTable>().single() }

    private fun show() = onEdt { window.show() }

    /**
     * JTable.getValueAt takes view rows, so the list follows the current sort order.
     */
    private fun column(index: Int) = (0 until table.rowCount).map { table.getValueAt(it, index).toString() }

    @Test
    fun `showing the window loads the user's quotes in one tab per channel and asks for a licence`() {
        show()
        assertEquals(
            listOf("self_selected", "today_hot", "last_hot", "bull_rank"),
            window.contentManager.contents.map { it.tabName },
        )
        waitUntil("the quotes") { table.rowCount == 3 }
        assertEquals(listOf("上证指数", "深证成指", "创业板指"), column(0))
        assertEquals("3268.11", table.getValueAt(0, 2))
        // prepareRenderer applies the per-cell styling, so background is the colour actually
        // painted for that cell.
        val rising = onEdt { table.prepareRenderer(table.getCellRenderer(0, 3), 0, 3).background }
        val falling = onEdt { table.prepareRenderer(table.getCellRenderer(1, 4), 1, 4).background }
        assertEquals(Color.decode("#F44336"), rising)
        assertEquals(Color.decode("#388E3C"), falling)

        waitUntil("the licence dialog") { DialogBuilder.lastShown != null }
        val text = DialogBuilder.lastShown!!.centerPanel!!.find<JLabel>().joinToString { it.text }
        assertTrue("not obtain the license" in text, text)
        assertTrue(TestPlugin.telemetry.any { it.startsWith("state_report true") }, TestPlugin.telemetry.toString())
    }

    @Test
    fun `a header click sorts ascending, then descending, then not at all`() {
        show()
        waitUntil("the quotes") { table.rowCount == 3 }
        val sorter = table.rowSorter
        onEdt { sorter.toggleSortOrder(2) }
        assertEquals(SortOrder.ASCENDING, sorter.sortKeys.single().sortOrder)
        // Numeric order is expected; compared as text, 10342.56 would sort first.
        assertEquals(listOf("2104.33", "3268.11", "10342.56"), column(2))
        onEdt { sorter.toggleSortOrder(2) }
        assertEquals(listOf("10342.56", "3268.11", "2104.33"), column(2))
        // A plain DefaultRowSorter only flips between ascending and descending; here the third
        // toggle is expected to clear the sort and restore model order.
        onEdt { sorter.toggleSortOrder(2) }
        assertTrue(sorter.sortKeys.isEmpty())
        assertEquals(listOf("3268.11", "10342.56", "2104.33"), column(2))
        assertEquals("sort Price 0", TestPlugin.telemetry.last { it.startsWith("sort") })
    }

    @Test
    fun `hiding the window stops the updates and showing it starts them again`() {
        show()
        waitUntil("the quotes") { table.rowCount == 3 }
        onEdt { window.hide() }
        val codes = AStockCore.aStockCodes.value
        AStockCore.updateCodes(codes.take(1))
        // Leaves time for an update to arrive; none should reach the table while it is hidden.
        Thread.sleep(1000)
        assertEquals(3, table.rowCount)
        show()
        waitUntil("the updated list") { table.rowCount == 1 }
        AStockCore.updateCodes(codes)
    }
}
