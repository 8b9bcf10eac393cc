// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.ui.table

import com.intellij.util.ui.AsyncProcessIcon
import com.intellij.util.ui.ListTableModel
import java.awt.Graphics
import javax.swing.DefaultRowSorter
import javax.swing.JTable
import javax.swing.event.TableModelEvent
import javax.swing.table.*

open class JBTable(model: TableModel = DefaultTableModel()) : JTable(model) {
    var isSortOnUpdates = true

    init { fillsViewportHeight = true }

    open class DefaultColumnInfoBasedRowSorter(tableModel: TableModel) : TableRowSorter<TableModel>(tableModel) {
        init {
            val m = tableModel
            setModelWrapper(object : DefaultRowSorter.ModelWrapper<TableModel, Int>() {
                override fun getModel() = m
                override fun getColumnCount() = m.columnCount
                override fun getRowCount() = m.rowCount
                override fun getIdentifier(row: Int) = row
                override fun getValueAt(row: Int, column: Int): Any? = if (comparing(column) != null) (m as ListTableModel<*>).getItem(row) else m.getValueAt(row, column)
            })
        }

        private fun info(column: Int) = (model as? ListTableModel<*>)?.columnInfos?.getOrNull(column)
        private fun comparing(column: Int) = info(column)?.getComparator()

        override fun isSortable(column: Int) = info(column)?.isSortable() ?: super.isSortable(column)
        override fun getComparator(column: Int): Comparator<*> = comparing(column) ?: super.getComparator(column)
        override fun useToString(column: Int) = comparing(column) == null && super.useToString(column)
    }
}

open class TableView<Item>(model: ListTableModel<Item> = ListTableModel()) : JBTable(model) {
    private var busyIcon: AsyncProcessIcon? = null

    @Suppress("UNCHECKED_CAST")
    val listTableModel get() = model as ListTableModel<Item>
    val isPaintBusy get() = busyIcon?.isRunning == true

    fun setModelAndUpdateColumns(model: ListTableModel<Item>) = setModel(model)

    override fun tableChanged(e: TableModelEvent?) {
        super.tableChanged(e)
        if (e == null || e.firstRow == TableModelEvent.HEADER_ROW) updateColumnSizes()
    }

    private fun updateColumnSizes() {
        val infos = (model as? ListTableModel<*>)?.columnInfos ?: return
        for (column in columnModel.columns) {
            val w = infos.getOrNull(column.modelIndex)?.getWidth(this) ?: -1
            if (w > 0) column.apply { preferredWidth = w; width = w }
        }
    }

    override fun getCellRenderer(row: Int, column: Int): TableCellRenderer =
        listTableModel.columnInfos.getOrNull(convertColumnIndexToModel(column))?.getRenderer(listTableModel.getItem(convertRowIndexToModel(row)))
            ?: super.getCellRenderer(row, column)

    protected open fun createBusyIcon() = AsyncProcessIcon(toString())

    fun setPaintBusy(paintBusy: Boolean) {
        val icon = busyIcon ?: createBusyIcon().also { busyIcon = it; add(it) }
        if (paintBusy) icon.resume() else icon.suspend()
        icon.isVisible = paintBusy
        repaint()
    }

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        val r = visibleRect
        busyIcon?.apply { setLocation(r.x + (r.width - width) / 2, r.y + (r.height - height) / 2) }
    }
}
