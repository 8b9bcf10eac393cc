/*
 * Sorts a column in a three-click cycle. Clicks one and two toggle the order through the base
 * sorter; the third clears sorting and resets the count. Clicking a new column restarts the count
 * at one.
 */
package com.ellera.astock.ui

import com.ellera.astock.telemetry.AStockTelemetry
import com.intellij.ui.table.JBTable
import javax.swing.table.TableModel

class SortCycleRowSorter(model: TableModel) : JBTable.DefaultColumnInfoBasedRowSorter(model) {
  private var sortClicks: Int = 0
  private var lastColumn: Int = -1

  override fun toggleSortOrder(column: Int) {
    if (lastColumn != column) {
      lastColumn = column
      sortClicks = 0
    }
    sortClicks++

    if (sortClicks < 3) {
      super.toggleSortOrder(column)
    } else {
      sortClicks = 0
      sortKeys = null
    }
    AStockTelemetry.SORT.report(model.getColumnName(column), sortClicks)
  }
}
