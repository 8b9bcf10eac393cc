/*
 * Adapts an AStockColumn to IntelliJ's table ColumnInfo. The width, sort order, cell value and
 * per-cell background are taken from the column definition. Each column creates one renderer and
 * reuses it for every cell.
 */
package com.ellera.astock.ui

import com.ellera.astock.core.data.AStockCellColor
import com.ellera.astock.core.data.AStockColumn
import com.ellera.astock.core.data.AStockRowData
import com.intellij.util.ui.ColumnInfo
import java.awt.Color
import java.util.Comparator
import javax.swing.JTable
import javax.swing.table.TableCellRenderer

class StockColumnInfo<T : AStockRowData, R>(private val column: AStockColumn<T, R>) :
    ColumnInfo<T, R>(column.name) {

    companion object {
        private val buyColor: Color = Color.decode("#F44336")
        private val sellColor: Color = Color.decode("#388E3C")
    }

    private val rendererLazy = lazy { StripedCellRenderer(column.align) }
    private val comparatorLazy = lazy {
        // Built on first use. If the column defines no compare function, no comparator is
        // supplied. Otherwise the result of compare is narrowed with toInt().
        column.compare?.let { compare -> Comparator<T> { o1, o2 -> compare(o1, o2).toInt() } }
    }

    override fun getWidth(table: JTable?): Int = column.width

    override fun getComparator(): Comparator<T>? = comparatorLazy.value

    override fun valueOf(item: T?): R? = item?.let { column.transformCache(it) }

    override fun getRenderer(item: T): TableCellRenderer? {
        val renderer = rendererLazy.value

        val cellColor = column.cellBackgroundColorCache(item)?.let { cellBackgroundColor ->
            when (cellBackgroundColor) {
                AStockCellColor.BUYING -> buyColor
                AStockCellColor.SELLING -> sellColor
            }
        }
        // The shared renderer is recolored for every cell. Setting null when a cell has no color
        // keeps the previous cell's buy or sell background from carrying over.
        renderer.overrideBackground = cellColor
        renderer.updateUI()
        return renderer
    }
}
