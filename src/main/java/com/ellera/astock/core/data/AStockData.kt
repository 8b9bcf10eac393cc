/*
 * A quote row and its table columns. Each column formats a cell string from the row, and every
 * column but Name sorts by the underlying code or number rather than by the shown text.
 */
package com.ellera.astock.core.data

import javax.swing.text.StyleConstants

/** One quote row of a channel. */
data class AStockData(
    val name: String,
    val code: String,
    val price: Double,
    val change: Double,
    val changePercent: Double,
) : AStockRowData {

    companion object {
        /**
         * Change and Change % share this, so a row's two cells always take the same colour; zero
         * change gets none.
         */
        private val changeColor: (AStockData) -> AStockCellColor? = {
            when {
                it.change > 0 -> AStockCellColor.BUYING
                it.change < 0 -> AStockCellColor.SELLING
                else -> null
            }
        }

        /**
         * Formatting uses the default locale: 12.3 shows as 12.30, a change of 1.5 as +1.50 and a
         * percent of 2.1 as +2.10%.
         */
        val columns: List<AStockColumn<AStockData, Any>> = listOf(
            AStockColumn("Name", 100) { it.name },
            AStockColumn("Code", 70, compare = { a, b -> a.code.compareTo(b.code) }) { it.code },
            AStockColumn("Price", 80, StyleConstants.ALIGN_RIGHT, { a, b -> a.price.compareTo(b.price) }) {
                "%.2f".format(it.price)
            },
            AStockColumn("Change", 70, StyleConstants.ALIGN_RIGHT, { a, b -> a.change.compareTo(b.change) }, changeColor) {
                "%+.2f".format(it.change)
            },
            AStockColumn("Change %", 70, StyleConstants.ALIGN_RIGHT, { a, b -> a.changePercent.compareTo(b.changePercent) }, changeColor) {
                "%+.2f%%".format(it.changePercent)
            },
        )
    }
}
