/*
 * Provides a settings panel that edits the stored stock codes in a table editor seeded from the
 * core's current codes. Rows can only be added, through a dialog, or removed; existing rows are
 * never editable. A model listener sets a private modified flag and keeps a snapshot of the rows
 * so that deletions can be reported to telemetry. The host reads isModified, then calls
 * applyChanges to push the list to the core or resetCodes to reload it.
 */
package com.ellera.astock.ui

import com.ellera.astock.core.AStockCore
import com.ellera.astock.core.data.AStockCode
import com.ellera.astock.telemetry.AStockTelemetry
import com.intellij.util.Function
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.table.TableModelEditor
import javax.swing.JPanel
import javax.swing.event.TableModelEvent

class CodeSettingsPanel {
  private val itemEditor = CodeItemEditor()
  private val tableEditor: TableModelEditor<AStockCode> =
      TableModelEditor(
          AStockCore.aStockCodes.value, AStockCode.columns.wrapColumns(), itemEditor, "no codes")

  /**
   * Both the editor component and the form panel are built only on first access to panel.
   */
  private val componentLazy = lazy { tableEditor.createComponent() }
  private val component by componentLazy

  private val panelLazy = lazy {
    FormBuilder.createFormBuilder().addComponentFillVertically(component, 0).panel
  }
  val panel: JPanel by panelLazy

  init {
    tableEditor.modelListener(
        object : TableModelEditor.DataChangedListener<AStockCode>() {
          // Snapshot of the rows before the change, so a deleted row can still be looked up
          private val previousItems = mutableListOf<AStockCode>()

          override fun dataChanged(columnInfo: ColumnInfo<AStockCode, *>, rowIndex: Int) {}

          override fun tableChanged(event: TableModelEvent) {
            super.tableChanged(event)
            markModified()

            // A DELETE event comes after the row has left the model, so the removed code is read
            // from the snapshot at firstRow. Before the first change event the snapshot is empty
            // and nothing is reported.
            if (event.type == TableModelEvent.DELETE) {
              previousItems.getOrNull(event.firstRow)?.let {
                AStockTelemetry.EDIT.report("settings", it.code)
              }
            }

            // Refreshed after every event, so it holds the rows as they stood before the next
            // change.
            previousItems.clear()
            previousItems.addAll(tableEditor.model.items)
          }
        })
  }

  inner class CodeItemEditor : TableModelEditor.DialogItemEditor<AStockCode> {
    override fun getItemClass(): Class<out AStockCode> = AStockCode::class.java

    private fun copyCode(code: AStockCode): AStockCode {
      return code.copy()
    }

    private fun checkCodes(oldCode: AStockCode, newCode: AStockCode) {}

    private fun editWithDialog(
        code: AStockCode, mutator: Function<in AStockCode, out AStockCode>, isAdd: Boolean
    ) {
      // Only adding goes through the dialog; existing codes are not editable
      if (isAdd) {
        chooseCodes(mutator)
      }
    }

    private fun canEdit(code: AStockCode): Boolean {
      return false
    }

    override fun clone(item: AStockCode, forInPlaceEditing: Boolean): AStockCode {
      return copyCode(item)
    }

    override fun edit(
        item: AStockCode, mutator: Function<in AStockCode, out AStockCode>, isAdd: Boolean
    ) {
      editWithDialog(item, mutator, isAdd)
    }

    override fun applyEdited(oldItem: AStockCode, newItem: AStockCode) {
      checkCodes(oldItem, newItem)
    }

    override fun isUseDialogToAdd() = true

    override fun isEditable(item: AStockCode): Boolean {
      return canEdit(item)
    }
  }

  private fun chooseCodes(mutator: Function<in AStockCode, out AStockCode>) {
    // The dialog receives a check for codes already in the table, and the chosen code goes to the
    // editor's mutator.
    val dialog = AddCodeDialog("settings") { code -> tableEditor.model.items.contains(code) }
    dialog.show { code ->
      mutator.`fun`(code)
    }
  }

  /**
   * True if the editor reports changes or a table event has set the local flag since the last
   * apply or reset.
   */
  val isModified: Boolean
    get() = tableEditor.isModified || modified

  fun applyChanges() {
    // Cleared before the push; apply commits the editor's own state, which also feeds isModified.
    modified = false

    val currentCodes = tableEditor.apply()
    AStockCore.updateCodes(currentCodes)
    AStockTelemetry.CODE.report("settings", currentCodes.size)
  }

  fun resetCodes() {
    tableEditor.reset(AStockCore.aStockCodes.value)
    modified = false
  }

  private var modified = false

  private fun markModified() {
    modified = true
  }
}
