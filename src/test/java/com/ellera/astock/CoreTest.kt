/*
 * Exercises AStockCore directly: switching channels, wrapping round, an unknown channel ending in
 * an error, and the refresh loop gated by trade time. Prices change by rewriting stocks.json in
 * the StubServer data, which the next load reads.
 */
package com.ellera.astock

import com.ellera.astock.TestPlugin.find
import com.ellera.astock.TestPlugin.onEdt
import com.ellera.astock.TestPlugin.waitUntil
import com.ellera.astock.core.AStockCore
import com.ellera.astock.core.data.AStockChannel
import com.ellera.astock.core.result.Result
import com.ellera.astock.ui.StockDataTable
import java.io.File
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

/** What the licence gates, run directly since the licence stand-in always refuses. */
class CoreTest {
    /**
     * Showing the window creates the table the checks read.
     */
    private val window = TestPlugin.host.toolWindow("AStock")!!.also { onEdt { it.show() } }
    private val table = window.component.find<StockDataTable>().single()
    private val stocks = File(TestPlugin.dataDir, "stocks.json")

    /**
     * Column 2 is Price, already formatted, so it compares as text such as "3300.00".
     */
    private fun firstPrice() = if (table.rowCount > 0) table.getValueAt(0, 2) else null

    /**
     * Only the first "price" value in the file changes.
     */
    private fun setFirstPrice(price: String) = stocks.writeText(stocks.readText().replaceFirst(Regex("\"price\": [0-9.]+"), "\"price\": $price"))

    @Test
    fun `switching the channel loads its rows, and the next channel wraps round`() {
        AStockCore.updateConfig { channel = AStockChannel.TodayHot }
        // The today_hot data has four rows, the first being 五粮液.
        waitUntil("today's hot rows") { table.rowCount == 4 }
        assertEquals("五粮液", table.getValueAt(0, 0))

        // Toggling from the last channel wraps to the first, SelfSelected.
        AStockCore.updateConfig { channel = AStockCore.channels.last() }
        AStockCore.toggleNextChannel()
        assertEquals(AStockChannel.SelfSelected, AStockCore.aStockConfig.value.channel)
        waitUntil("the user's rows") { table.rowCount == 3 }

        // No data exists for this id, so the request fails and load publishes Error.
        AStockCore.addScheduler(AStockChannel.Dynamic("unknown", "Unknown", null))
        AStockCore.updateConfig { channel = AStockCore.channels.last() }
        waitUntil("the error") { AStockCore.aStockDataList.value is Result.Error }
    }

    @Test
    fun `refresh reloads while it is on and within trade time only`() {
        val time = DateTimeFormatter.ofPattern("HH:mm")
        val now = LocalTime.now()
        // A window from 00:00 to 23:59 keeps the polls within trade time.
        AStockCore.updateConfig { channel = AStockChannel.SelfSelected; enableRefresh = true; tradeTimeFrom = "00:00"; tradeTimeTo = "23:59" }
        waitUntil("the user's rows") { table.rowCount == 3 }
        setFirstPrice("3300.00")
        waitUntil("the refreshed price") { firstPrice() == "3300.00" }

        // A window two to three hours ahead leaves out the current time, so polls stop loading.
        AStockCore.updateConfig { tradeTimeFrom = now.plusHours(2).format(time); tradeTimeTo = now.plusHours(3).format(time) }
        // The config change reloads once at once; the sleep lets that load, which still reads
        // 3300.00, finish before the file changes.
        Thread.sleep(500)
        setFirstPrice("3400.00")
        // Four seconds span more than one 3 s poll, which in trade time would have loaded 3400.00.
        Thread.sleep(4000)
        assertEquals("3300.00", onEdt { firstPrice() })
        assertIs<Result.Success<*>>(AStockCore.aStockDataList.value)
    }
}
