/*
 * An action whose text and icon show the configured data channel. A click switches to the next
 * channel, but only for licensed users. Unlicensed clicks record telemetry and show a registration
 * dialog, and the channel stays the same.
 */
package com.ellera.astock.ui.actions

import com.ellera.astock.telemetry.AStockTelemetry
import com.ellera.astock.core.AStockCore
import com.ellera.astock.util.channelIcon
import com.ellera.astock.util.channelLabel
import com.ellera.astock.license.RegisterPrompt
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class ChannelAction : DumbAwareAction() {
    override fun update(e: AnActionEvent) {
        super.update(e)

        val channel = AStockCore.aStockConfig.value.channel
        e.presentation.apply {
            val label = channelLabel(channel)
            text = label
            description = label
            icon = channelIcon(channel)
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        // 检查授权状态
        val license = RegisterPrompt.currentLicense()
        val isLicensed = license.isActivated()

        if (!isLicensed) {
            // 未授权用户点击时记录遥测事件
            logToggle(isLicensed)
            RegisterPrompt.showUnlicensedDialog("ChannelAction")
            return
        }

        // 授权用户正常执行
        AStockCore.toggleNextChannel()
        // Switching channels also turns refresh on if it was off.
        if (!AStockCore.aStockConfig.value.enableRefresh) {
            AStockCore.updateConfig { enableRefresh = true }
        }
        // Updates the text and icon right away to show the new channel.
        update(e)
        // Logged after the switch, so the new channel id is recorded.
        logToggle(isLicensed)
    }

    override fun isDumbAware(): Boolean {
        return true
    }

    /**
     * Records the channel currently configured. On the unlicensed path, that is the unchanged
     * channel.
     */
    private fun logToggle(isLicensed: Boolean) {
        AStockTelemetry.channelToggle.record(AStockCore.aStockConfig.value.channel.id, isLicensed)
    }
}
