/*
 * A toolbar action with an add icon that opens an AddCodeDialog and appends the entered code to
 * the core code list.
 */
package com.ellera.astock.ui.actions

import com.ellera.astock.bundle.AStockBundle
import com.ellera.astock.core.AStockCore
import com.ellera.astock.ui.AddCodeDialog
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class AddCodeAction : DumbAwareAction(
    AStockBundle.message("AStock.AddCodeAction.text"),
    AStockBundle.message("AStock.AddCodeAction.description"),
    AllIcons.General.Add
) {
    override fun actionPerformed(e: AnActionEvent) {
        // The check reports whether a candidate code is already in the current list.
        val addCodeDialog = AddCodeDialog("table") {
            it in AStockCore.aStockCodes.value
        }
        // Copies the current list, appends the code, and passes the whole new list to updateCodes.
        addCodeDialog.show { aStockCode ->
            val list = AStockCore.aStockCodes.value.toMutableList()
            list.add(aStockCode)
            AStockCore.updateCodes(list)
        }
    }

    override fun isDumbAware(): Boolean {
        return true
    }
}
