// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.util.ui.table

import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.table.TableView
import com.intellij.util.Function
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import java.awt.*
import javax.swing.*
import javax.swing.event.TableModelEvent
import javax.swing.event.TableModelListener
import kotlin.collections.List

class TableModelEditor<T>(items: List<T>, columns: Array<out ColumnInfo<*, *>>, private val itemEditor: ItemEditor<T>, private val emptyText: String) {
    @Suppress("UNCHECKED_CAST")
    val model = ListTableModel<T>().apply { columnInfos = columns as Array<out ColumnInfo<T, *>> }
    private var original = items.toList()
    val table = object : TableView<T>(model) {
        override fun paintComponent(g: Graphics) {
            super.paintComponent(g)
            if (rowCount == 0) g.apply { color = Color.GRAY; drawString(emptyText, 8, rowHeight) }
        }
    }
    val addButton = JButton("+").apply { toolTipText = "Add"; addActionListener { addItem() } }
    val removeButton = JButton("-").apply { toolTipText = "Remove"; isEnabled = false; addActionListener { removeSelected() } }
    val isModified get() = model.items != original

    init {
        model.items = original
        table.selectionModel.addListSelectionListener { removeButton.isEnabled = table.selectedRow >= 0 }
    }

    fun createComponent(): JComponent = JPanel(BorderLayout()).apply {
        add(JPanel(FlowLayout(FlowLayout.LEFT, 2, 2)).apply { add(addButton); add(removeButton) }, BorderLayout.NORTH)
        add(JBScrollPane(table))
    }

    fun reset(items: List<T>) {
        original = items.toList()
        model.items = original
    }

    fun apply(): List<T> = model.items.also { original = it }

    fun modelListener(listener: DataChangedListener<T>) = apply { model.addTableModelListener(listener) }

    private fun addItem() {
        val item = itemEditor.getItemClass().getDeclaredConstructor().newInstance()
        val editor = itemEditor
        if (editor is DialogItemEditor<T> && editor.isUseDialogToAdd()) editor.edit(item, Function<T, T> { model.addRow(it); it }, true)
        else model.addRow(item)
    }

    private fun removeSelected() = table.selectedRow.takeIf { it >= 0 }?.let { model.removeRow(table.convertRowIndexToModel(it)) }

    interface ItemEditor<T> {
        fun getItemClass(): Class<out T>
        /**
         * Nothing in this stub calls clone, so items are added and removed without copies, whereas
         * IntelliJ's TableModelEditor calls it to work on copies of items.
         */
        fun clone(item: T, forInPlaceEditing: Boolean): T
    }

    interface DialogItemEditor<T> : ItemEditor<T> {
        fun edit(item: T, mutator: Function<in T, out T>, isAdd: Boolean)
        fun applyEdited(oldItem: T, newItem: T)
        fun isUseDialogToAdd() = false
        fun isEditable(item: T) = true
    }

    abstract class DataChangedListener<T> : TableModelListener {
        abstract fun dataChanged(columnInfo: ColumnInfo<T, *>, rowIndex: Int)

        @Suppress("UNCHECKED_CAST")
        override fun tableChanged(event: TableModelEvent) {
            val infos = (event.source as? ListTableModel<T>)?.columnInfos ?: return
            if (event.type == TableModelEvent.UPDATE && event.column >= 0 && event.firstRow >= 0) dataChanged(infos[event.column], event.firstRow)
        }
    }
}
