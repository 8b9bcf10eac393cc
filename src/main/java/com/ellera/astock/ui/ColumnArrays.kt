package com.ellera.astock.ui

import com.ellera.astock.core.data.AStockColumn
import com.ellera.astock.core.data.AStockRowData

/**
 * Wrap each of the AStockColumns into an instance of [StockColumnInfo].
 *
 * @receiver AStockColumns to be wrapped.
 * @return An array of [StockColumnInfo], one per column.
 */
fun <T : AStockRowData, R> List<AStockColumn<T, R>>.wrapColumns(): Array<StockColumnInfo<T, R>> {
    // Order is kept: element i wraps column i. An empty list gives an empty array.
    return map {
        StockColumnInfo(it)
    }.toTypedArray()
}
