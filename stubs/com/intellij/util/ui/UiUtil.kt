// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.util.ui

import java.awt.*
import java.awt.geom.Ellipse2D
import javax.swing.*
import javax.swing.table.AbstractTableModel
import javax.swing.table.TableCellRenderer
import kotlin.collections.List
import kotlin.math.cos
import kotlin.math.sin

abstract class ColumnInfo<Item, Aspect>(val name: String) {
    abstract fun valueOf(item: Item?): Aspect?
    open fun getWidth(table: JTable?) = -1
    open fun getComparator(): Comparator<Item>? = null
    open fun getRenderer(item: Item): TableCellRenderer? = null
    open fun isSortable() = getComparator() != null
}

/**
 * This model inherits AbstractTableModel's isCellEditable, which always answers false, and has no
 * setValueAt, so its cells never edit. IntelliJ's ListTableModel asks each column's ColumnInfo
 * whether a cell is editable and writes values back through it.
 */
class ListTableModel<Item>(vararg columnInfos: ColumnInfo<Item, *>) : AbstractTableModel() {
    private var rows = ArrayList<Item>()
    var columnInfos: Array<out ColumnInfo<Item, *>> = columnInfos
        set(value) { field = value; fireTableStructureChanged() }
    var items: List<Item>
        get() = rows.toList()
        set(value) { rows = ArrayList(value); fireTableDataChanged() }

    fun getItem(row: Int) = rows[row]
    fun addRow(item: Item) = rows.add(item).also { fireTableRowsInserted(rows.lastIndex, rows.lastIndex) }
    fun removeRow(index: Int) = rows.removeAt(index).also { fireTableRowsDeleted(index, index) }
    override fun getRowCount() = rows.size
    override fun getColumnCount() = columnInfos.size
    override fun getColumnName(column: Int) = columnInfos[column].name
    override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? = columnInfos[columnIndex].valueOf(rows[rowIndex])
}

class FormBuilder private constructor() {
    val panel = JPanel(GridBagLayout())

    fun addComponentFillVertically(component: JComponent, topInset: Int) = apply {
        panel.add(component, GridBagConstraints(0, panel.componentCount, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, Insets(topInset, 0, 0, 0), 0, 0))
    }

    companion object {
        @JvmStatic fun createFormBuilder() = FormBuilder()
    }
}

open class AsyncProcessIcon private constructor(name: String, private val diameter: Int) : JComponent() {
    constructor(name: String) : this(name, 16)

    private var step = 0
    private val timer = Timer(125) { step = (step + 1) % 8; repaint() }
    val isRunning get() = timer.isRunning

    init {
        this.name = name
        preferredSize = Dimension(diameter, diameter)
        size = preferredSize
    }

    fun resume() = timer.start()
    fun suspend() = timer.stop()

    override fun paintComponent(g: Graphics) = (g.create() as Graphics2D).run {
        setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        val r = diameter / 2.0
        val dot = diameter / 5.0
        for (i in 0 until 8) {
            color = Color(90, 90, 90, 255 - (i + 8 - step) % 8 * 28)
            fill(Ellipse2D.Double(r + (r - dot) * cos(Math.PI / 4 * i) - dot / 2, r + (r - dot) * sin(Math.PI / 4 * i) - dot / 2, dot, dot))
        }
        dispose()
    }

    class Big(name: String) : AsyncProcessIcon(name, 32)
}
