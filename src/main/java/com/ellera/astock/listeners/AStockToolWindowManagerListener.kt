/*
 * Watches whether the "AStock" tool window is visible in each project. A count shared by all
 * projects starts config updates when the first project shows the window, and unregisters them
 * when the last one hides it or is disposed. stateChanged updates that count by comparing the
 * window's current visibility with this listener's windowVisible flag. Each change is reported
 * with the refresh setting and the number of stored codes. toolWindowShown separately queues a
 * license check on the UI thread.
 */
package com.ellera.astock.listeners

import com.ellera.astock.AStockBootstrap
import com.ellera.astock.telemetry.AStockTelemetry
import com.ellera.astock.core.AStockCore
import com.ellera.astock.license.RegisterPrompt
import com.ellera.astock.license.SupportStatus
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import java.util.concurrent.atomic.AtomicInteger

class AStockToolWindowManagerListener private constructor(project: Project) : ToolWindowManagerListener {

    /**
     * Set while this project is counted in activeUsers. stateChanged fires for many unrelated
     * changes, so this flag stops the same project from being counted twice.
     */
    private var windowVisible = false
    /**
     * Cleared on hide, so the next time the window is shown the license-gated start can run again.
     */
    private var configActive = false

    init {
        // When the project is disposed while the window is visible, this gives back its share of
        // the count so activeUsers can reach zero.
        Disposer.register(project as Disposable) { releaseIfActive(this) }
    }

    companion object {

        private val activeUsers = AtomicInteger()

        private fun reportState(show: Boolean) {
            AStockTelemetry.stateReport.track(
                show,
                AStockCore.aStockConfig.value.enableRefresh,
                AStockCore.aStockCodes.value.size,
            )
        }


        private fun acquire() {
            // Only the step from 0 to 1 starts updates; two projects showing the window give
            // counts 1 then 2, and updates start once.
            if (activeUsers.incrementAndGet() == 1) {
                startConfigUpdate()
            }
        }

        private fun startConfigUpdate() {
            AStockBootstrap.ensureInitialized() // 确保初始化
            AStockCore.registerConfigUpdate()
        }

        private fun release() {
            // Only the drop to 0 unregisters, so hiding the window in one of two projects leaves
            // updates running.
            if (activeUsers.decrementAndGet() == 0) {
                AStockCore.unregisterConfigUpdate()
            }
        }

        private fun releaseIfActive(listener: AStockToolWindowManagerListener) {
            if (listener.windowVisible) {
                release()
            }
        }
    }

    override fun toolWindowShown(toolWindow: ToolWindow) {
        super.toolWindowShown(toolWindow)

        // 检查是否需要显示未授权警告
        if (toolWindow.id == "AStock") {
            // The check runs later on the UI thread, since it may open a dialog.
            invokeLater {
                val licenseResult =
                    RegisterPrompt.currentLicense()
                // Shown only when licensing applies (state is not NOT_SUPPORT) and no activation
                // is present.
                if (licenseResult.state != SupportStatus.NOT_SUPPORT && !licenseResult.isActivated()) {
                    RegisterPrompt.showUnlicensedDialog("AStockToolWindowManagerListener.stateChanged")
                }
            }
        }
    }

    override fun stateChanged(toolWindowManager: ToolWindowManager) {
        super.stateChanged(toolWindowManager)

        // Projects without this tool window return here and change nothing.
        val toolWindow = toolWindowManager.getToolWindow("AStock") ?: return
        val visible = toolWindow.isVisible

        when {
            visible && !windowVisible -> {
                windowVisible = true
                acquire()
                reportState(true)
            }

            !visible && windowVisible -> {
                windowVisible = false
                release()
                reportState(false)
                configActive = false
            }
        }

        // 已激活且窗口可见时再启动一次配置更新
        val isActivated = RegisterPrompt.currentLicense().isActivated()
        // This start is separate from the reference count. It runs once per visible period while a
        // license is activated, even when acquire has already started updates.
        if (visible && !configActive && isActivated) {
            configActive = true
            startConfigUpdate()
        }
    }

}
