/*
 * Renders each Swing table cell as a text pane with aligned text, zebra-striped row backgrounds,
 * and a smaller font when the text nearly fills the column. For every cell,
 * getTableCellRendererComponent sets the colors through applyCellColors, then the font and size,
 * then the text, and returns the same pane. Colors passed to setForeground/setBackground are
 * stored as explicit colors that replace the table's colors in unselected rows. applyCellColors
 * calls the superclass setters so that per-cell colors are not stored that way. The empty layout
 * and repaint overrides, and the filtered firePropertyChange, stop per-cell changes from starting
 * that work.
 */
package com.ellera.astock.ui

import java.awt.Color
import java.awt.Component
import java.awt.Font
import java.awt.Rectangle
import java.awt.font.FontRenderContext
import java.awt.geom.AffineTransform
import javax.swing.JTable
import javax.swing.JTextPane
import javax.swing.UIManager
import javax.swing.border.EmptyBorder
import javax.swing.plaf.UIResource
import javax.swing.table.TableCellRenderer
import javax.swing.text.SimpleAttributeSet
import javax.swing.text.StyleConstants
import kotlin.math.min

/**
 * alignment is a StyleConstants paragraph alignment, applied once to the whole pane.
 */
class StripedCellRenderer(alignment: Int) : JTextPane(), TableCellRenderer {

    /**
     * Always 1, so the pane's height stays its own preferred height.
     */
    private val rowHeightFactor: Int = 1

    /**
     * A null value means the table's own color is used for unselected rows.
     */
    private var explicitForeground: Color? = null
    private var explicitBackground: Color? = null

    // When set, used as the cell background in place of the table's colors
    var overrideBackground: Color? = null

    init {
        setOpaque(true)
        setBorder(cellBorder)
        setName("Table.cellRenderer")
        val attributes = SimpleAttributeSet()
        StyleConstants.setAlignment(attributes, alignment)
        // Passing false merges the alignment into the existing paragraph attributes instead of
        // replacing them.
        setParagraphAttributes(attributes, false)
    }

    override fun setForeground(fg: Color?) {
        super.setForeground(fg)
        explicitForeground = fg
    }

    override fun setBackground(bg: Color?) {
        super.setBackground(bg)
        explicitBackground = bg
    }

    override fun updateUI() {
        super.updateUI()
        // Clear the explicit colors so that the table's colors are used again.
        setForeground(null)
        setBackground(null)
    }

    override fun getTableCellRendererComponent(
        table: JTable?,
        value: Any?,
        isSelected: Boolean,
        hasFocus: Boolean,
        row: Int,
        column: Int
    ): Component {
        // If the table is not passed in this is a noop
        if (table == null) return this

        applyCellColors(table, isSelected, row, column)

        setFont(table.font)

        // ensure text fits
        val columnWidth = table.columnModel.getColumn(column).width
        // The pane is sized to the column width so its text lays out at that width before
        // painting.
        setSize(columnWidth, preferredSize.height * rowHeightFactor)

        val originalString = value?.toString() ?: ""
        // The bounds come from the table font set just above and the shared FontRenderContext.
        val bounds = font.getStringBounds(originalString, fontRenderContext)

        // Example: in a 100 px column, text 92 px wide leaves 8 px, which is at most 10, so the
        // font drops to at most 10 points. A 9-point font stays at 9.
        if (columnWidth - bounds.width <= 10)
            setFont(Font(font.fontName, font.style, min(font.size, 10)))

        // render value
        setText(value?.toString() ?: "")

        return this
    }

    private inline fun applyCellColors(table: JTable, isSelected: Boolean, row: Int, column: Int) {
        var isSelected = isSelected
        var cellForeground: Color? = null
        var cellBackground: Color? = null

        // A drop onto this exact cell, rather than an insert between rows or columns, is painted
        // as selected with the drop colors.
        val dropLocation = table.dropLocation
        if (dropLocation != null
            && !dropLocation.isInsertRow
            && !dropLocation.isInsertColumn
            && dropLocation.row == row
            && dropLocation.column == column
        ) {

            cellForeground = UIManager.getColor("Table.dropCellForeground")
            cellBackground = UIManager.getColor("Table.dropCellBackground")

            isSelected = true
        }

        if (isSelected) {
            // Without drop colors, the selection colors are used. overrideBackground takes
            // precedence over both.
            super.setForeground(cellForeground ?: table.selectionForeground)
            super.setBackground(overrideBackground ?: cellBackground ?: table.selectionBackground)
        } else {
            // zebra stripe background specific
            var tableBackground = explicitBackground ?: table.background

            // The alternate row color is only looked up when the table has no background or the
            // pane's current background is a UIResource.
            val alternateColor = if (tableBackground == null ||
                background is UIResource
            ) UIManager.getColor("Table.alternateRowColor")
            else null
            // Odd rows take the alternate color when one is defined.
            if (alternateColor != null && row % 2 != 0) tableBackground = alternateColor

            // end zebra
            val tableForeground = explicitForeground ?: table.foreground

            super.setForeground(tableForeground)
            // Example: row 0 gets tableBackground. Row 3 gets a darker version of that color,
            // which is the alternate color if one was applied.
            super.setBackground(
                overrideBackground ?: if (row % 2 == 0) tableBackground else tableBackground?.darker()
            )
        }
    }

    /**
     * Reports non-opaque when the background equals the opaque grandparent's background, so that
     * unneeded background fill is skipped.
     */
    override fun isOpaque(): Boolean {
        val back = getBackground()
        val p = getParent()?.getParent()
        val colorMatch = back != null && p != null &&
                back == p.background &&
                p.isOpaque
        return !colorMatch && super.isOpaque()
    }

    override fun invalidate() {}
    override fun validate() {}
    override fun revalidate() {}
    override fun repaint(tm: Long, x: Int, y: Int, width: Int, height: Int) {}
    override fun repaint(r: Rectangle?) {}
    override fun repaint() {}
    /**
     * Fires only when the value actually changes.
     */
    override fun firePropertyChange(propertyName: String?, oldValue: Any?, newValue: Any?) {
        if (oldValue != newValue) super.firePropertyChange(propertyName, oldValue, newValue)
    }

    private fun setValueText(o: Any?) = setText(o?.toString() ?: "")

    companion object {
        // A 1-pixel empty border on every side, shared by all instances.
        private val emptyBorder = EmptyBorder(1, 1, 1, 1)
        private val cellBorder = emptyBorder
        private val identityTransform = AffineTransform()
        private val fontRenderContext = FontRenderContext(identityTransform, true, true)
    }
}
