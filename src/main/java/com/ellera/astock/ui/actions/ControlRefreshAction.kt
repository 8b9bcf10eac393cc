/*
 * Toolbar action that switches the shared refresh flag on and off and shows "stop" or "refresh"
 * text and icon to match. A coroutine started at construction collects config changes and repaints
 * the cached presentation, which update captures and also sets from the current config value. A
 * click checks the license first: without one it reports and shows a dialog, otherwise it flips
 * the flag, repaints and reports the new state. dispose cancels the collector and drops the
 * presentation.
 */
package com.ellera.astock.ui.actions

import com.ellera.astock.telemetry.AStockTelemetry
import com.ellera.astock.bundle.AStockBundle
import com.ellera.astock.core.AStockCore
import com.ellera.astock.license.RegisterPrompt
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.DumbAwareAction
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ControlRefreshAction : DumbAwareAction(), Disposable {

    /**
     * Assigned only in update, so config changes collected before the first update have nothing to
     * repaint; cleared in dispose.
     */
    private var presentation: Presentation? = null

    /**
     * Runs in the shared core scope from construction until dispose cancels it.
     */
    private val refreshJob: Job = AStockCore.mainScope.launch {
        try {
            AStockCore.aStockConfig.collect { aStockConfig ->
                setPresentationState(aStockConfig.enableRefresh)
            }
        } catch (e: Exception) {
            // Any exception ends collection for good; after that only update keeps the
            // presentation in step.
            e.printStackTrace()
        }
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        // Reads the current value directly, so the state is right without waiting for the
        // collector.
        val config = AStockCore.aStockConfig.value
        presentation = e.presentation
        setPresentationState(config.enableRefresh)
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Without a license the user is prompted instead of toggling refresh
        val licensed = RegisterPrompt.currentLicense().isActivated()
        if (!licensed) {
            // Reports licensed as false together with the unchanged refresh flag.
            reportRefreshState(licensed)
            RegisterPrompt.showUnlicensedDialog("ControlRefreshAction")
            return
        }

        AStockCore.updateConfig {
            enableRefresh = !enableRefresh
        }

        // Repaints at once from the updated config instead of relying on the collector.
        update(e)
        reportRefreshState(licensed)
    }

    override fun isDumbAware() = true

    override fun dispose() {
        refreshJob.cancel()
        presentation = null
    }

    private fun setPresentationState(enableRefresh: Boolean) {
        presentation?.let { p ->
            (if (enableRefresh) AStockBundle.message("AStock.ControlRefreshAction.StopRefresh") else AStockBundle.message("AStock.ControlRefreshAction.Refresh")).apply {
                p.text = this
                p.description = this
                p.icon = if (enableRefresh) AllIcons.Actions.StopRefresh else AllIcons.Actions.Refresh
            }
        }
    }

    companion object {
        private fun reportRefreshState(licensed: Boolean) {
            // Called after the toggle, so it reports the new flag value.
            val config = AStockCore.aStockConfig.value
            AStockTelemetry.refreshReport.report(config.enableRefresh, licensed)
        }
    }
}
