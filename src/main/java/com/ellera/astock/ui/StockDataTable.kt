/*
 * Sets up the single-selection stock data table, with columns from AStockData's column list and
 * the three-click cycling sorter.
 */
package com.ellera.astock.ui

import com.ellera.astock.core.data.AStockData
import com.intellij.ui.SingleSelectionModel
import com.intellij.ui.table.TableView
import com.intellij.util.ui.AsyncProcessIcon
import com.intellij.util.ui.ListTableModel
import java.awt.Font

class StockDataTable : TableView<AStockData>() {
  init {
    font = Font.decode("SansSerif")
    showHorizontalLines = true
    showVerticalLines = false

    setModelAndUpdateColumns(ListTableModel<AStockData>().apply {
      columnInfos = AStockData.columns.wrapColumns()
    })
    selectionModel = SingleSelectionModel()
    rowSorter = SortCycleRowSorter(model).apply {
      sortsOnUpdates = isSortOnUpdates
    }
    // Columns keep their widths instead of shrinking to fit, so wide data scrolls sideways inside
    // the enclosing scroll pane.
    autoResizeMode = AUTO_RESIZE_OFF
  }

  /**
   * Shows a large spinner while the table is marked busy.
   */
  override fun createBusyIcon() = AsyncProcessIcon.Big(this.toString())
}
