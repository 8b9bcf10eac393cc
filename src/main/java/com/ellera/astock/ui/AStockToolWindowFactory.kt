/*
 * Builds the AStock tool window. It installs refresh and add-code title actions, then registers a
 * scheduler in AStockCore for each dynamically loaded channel. It then streams
 * AStockCore.aStockDataList results into a ChannelTabsListener, which manages the window's content
 * tabs. The collecting coroutine runs in AStockCore.mainScope and not in a scope owned by the
 * window. It is therefore tied to the window only through the disposable registered at the end,
 * which cancels the job and disposes the tab manager and the refresh action.
 */
package com.ellera.astock.ui

import com.ellera.astock.abconfig.AbConfigs
import com.ellera.astock.telemetry.AStockTelemetry
import com.ellera.astock.core.AStockCore
import com.ellera.astock.ui.actions.AddCodeAction
import com.ellera.astock.ui.actions.ControlRefreshAction
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.content.ContentFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AStockToolWindowFactory : ToolWindowFactory, DumbAware {
    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
        val controlRefreshAction = ControlRefreshAction()
        toolWindow.setTitleActions(listOf(controlRefreshAction, AddCodeAction()))

        val contentManager = toolWindow.contentManager
        val contentFactory = ApplicationManager.getApplication().getService(ContentFactory::class.java)

        // Failures while loading channels are caught and printed, so the tool window still gets
        // its content.
        try {
            AbConfigs.loadDynamicChannels()?.also { list ->
                AStockTelemetry.DYNAMIC_CHANNELS.report(list.joinToString(",") { it.id })
                for (channel in list) {
                    AStockCore.addScheduler(channel)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val manager = ChannelTabsListener(contentManager, contentFactory, AStockCore.channels)
        val job = AStockCore.mainScope.launch {
            try {
                AStockCore.aStockDataList.collect { result ->
                    manager.showResult(result)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Cleanup is attached to the tool window's disposable, so it runs when the window's
        // content is torn down.
        Disposer.register(toolWindow.disposable, Disposable {
            disposeWindow(job, manager, controlRefreshAction)
        })
    }

    private fun registerChannels() {
        try {
            AbConfigs.loadDynamicChannels()?.also { list ->
                AStockTelemetry.DYNAMIC_CHANNELS.report(list.joinToString(",") { it.id })
                for (channel in list) {
                    AStockCore.addScheduler(channel)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The job is cancelled first, so no further results reach the manager while it is being
     * disposed.
     */
    private fun disposeWindow(
        job: Job,
        manager: ChannelTabsListener,
        controlRefreshAction: ControlRefreshAction
    ) {
        job.cancel()
        manager.dispose()
        controlRefreshAction.dispose()
    }

    companion object {
        const val toolWindowId = "AStock"
    }
}
