/*
 * Action that shows or hides the "AStock" tool window of the current project and reports each
 * change to telemetry. It does nothing when the event has no project or the window is not
 * registered. Reporting happens in the callback passed to hide or show. Each report carries the
 * open state, the refresh flag and the number of stock codes.
 */
package com.ellera.astock.ui.actions

import com.ellera.astock.telemetry.AStockTelemetry
import com.ellera.astock.core.AStockCore
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Toggleable
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.wm.ToolWindowManager

class ToggleAStockToolWindowAction : DumbAwareAction(), Toggleable {

    override fun actionPerformed(e: AnActionEvent) {
        e.project?.let { project ->
            ToolWindowManager.getInstance(project).getToolWindow("AStock")?.let { toolWindow ->
                if (toolWindow.isVisible) {
                    toolWindow.hide { onToolWindowHidden() }
                } else {
                    toolWindow.show { onToolWindowShown() }
                }
            }
        }
    }

    override fun isDumbAware() = true

    companion object {
        private fun onToolWindowHidden() {
            reportToolWindowState(false)
        }

        private fun onToolWindowShown() {
            reportToolWindowState(true)
        }

        /**
         * The flag and code count are read when the callback runs, not when the action was
         * clicked.
         */
        private fun reportToolWindowState(opened: Boolean) {
            val config = AStockCore.aStockConfig.value
            AStockTelemetry.toolWindowReport.report(
                opened,
                config.enableRefresh,
                AStockCore.aStockCodes.value.size
            )
        }
    }
}
