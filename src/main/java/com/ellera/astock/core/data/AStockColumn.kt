package com.ellera.astock.core.data

import javax.swing.text.StyleConstants

/** A table row: a quote or a code of the list. */
interface AStockRowData

enum class AStockCellColor { BUYING, SELLING }

/**
 * One table column: [transform] gives a row's cell value, [compare] sorts (null when the column
 * doesn't sort) and [cellColor] colours a cell.
 */
class AStockColumn<T : AStockRowData, out R>(
    val name: String,
    val width: Int,
    val align: Int = StyleConstants.ALIGN_LEFT,
    val compare: ((T, T) -> Int)? = null,
    private val cellColor: (T) -> AStockCellColor? = { null },
    private val transform: (T) -> R,
) {
    fun transformCache(item: T): R = transform(item)

    fun cellBackgroundColorCache(item: T): AStockCellColor? = cellColor(item)
}
