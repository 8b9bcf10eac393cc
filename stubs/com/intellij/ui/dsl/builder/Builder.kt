// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.*

enum class Align { FILL }

class Cell<out T : JComponent> internal constructor(val component: T) {
    internal var fillX = false
    internal var fillBoth = false

    fun horizontalAlign(align: HorizontalAlign) = apply { fillX = align == HorizontalAlign.FILL }
    fun align(align: Align) = apply { fillBoth = align == Align.FILL }
}

class Row internal constructor() {
    internal val cells = mutableListOf<Cell<JComponent>>()
    internal var resizable = false

    fun resizableRow() = apply { resizable = true }
    fun <T : JComponent> cell(component: T) = Cell(component).also { cells += it }
    fun scrollCell(component: JComponent) = cell(component as? JScrollPane ?: JBScrollPane(component))
    fun label(text: String) = cell(JLabel(if ('\n' in text) "<html>" + text.replace("<", "&lt;").replace("\n", "<br>") else text))
}

class Panel internal constructor() {
    internal val rows = mutableListOf<Row>()
    fun row(init: Row.() -> Unit) = Row().also { it.init(); rows += it }
}

/**
 * Builds the panel on a plain GridBagLayout, one grid row per DSL row, where the platform's
 * builder uses its own grid layout. Cells line up across rows only by their index in the row.
 */
fun panel(init: Panel.() -> Unit) = DialogPanel().apply {
    val rows = Panel().apply(init).rows
    layout = GridBagLayout()
    rows.forEachIndexed { y, row ->
        row.cells.forEachIndexed { x, cell ->
            val last = x == row.cells.lastIndex
            add(cell.component, GridBagConstraints().apply {
                gridx = x
                gridy = y
                gridwidth = if (last) GridBagConstraints.REMAINDER else 1
                anchor = GridBagConstraints.WEST
                insets = Insets(4, 4, 4, 4)
                weightx = if (last || cell.fillX || cell.fillBoth) 1.0 else 0.0
                weighty = if (row.resizable) 1.0 else 0.0
                fill = if (cell.fillBoth) GridBagConstraints.BOTH else if (cell.fillX) GridBagConstraints.HORIZONTAL else GridBagConstraints.NONE
            })
        }
    }
    if (rows.none { it.resizable }) add(JPanel().apply { isOpaque = false }, GridBagConstraints().apply { gridy = rows.size; weighty = 1.0 })
}
