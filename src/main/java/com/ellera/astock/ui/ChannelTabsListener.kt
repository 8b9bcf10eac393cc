/*
 * Builds one non-closeable tab per channel in a tool window and reacts when a tab is selected.
 * Every tab shares a single scrollable stock table. The constructor adds the tabs and then
 * registers this object as the content manager's listener, so dispose must be called to detach it.
 * Selecting a tab finds its channel through the tab name, which holds the channel id. With an
 * activated license that channel becomes the core config's channel and refresh is switched on;
 * otherwise an unlicensed dialog is queued. Callers pass loading, error and success states to
 * showResult, which drives the shared table.
 */
package com.ellera.astock.ui

import com.ellera.astock.core.AStockCore
import com.ellera.astock.core.data.AStockChannel
import com.ellera.astock.core.data.AStockData
import com.ellera.astock.core.result.Result
import com.ellera.astock.license.RegisterPrompt
import com.ellera.astock.telemetry.AStockTelemetry
import com.ellera.astock.util.channelIcon
import com.ellera.astock.util.channelLabel
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener

class ChannelTabsListener(
    private val contentManager: ContentManager,
    private val contentFactory: ContentFactory,
    private val channels: List<AStockChannel>
) : ContentManagerListener {
  private val resultTable = StockDataTable()
  /**
   * Every tab gets this same panel as its component, so the table shows whatever showResult last
   * received, whichever tab is selected.
   */
  private val toolWindowPanel = SimpleToolWindowPanel(true).apply { setContent(JBScrollPane(resultTable)) }

  init {
    channels.forEach { channel ->
      val label = channelLabel(channel)
      val content = contentFactory.createContent(toolWindowPanel, label, false).apply {
        tabName = channel.id
        description = label
        icon = channelIcon(channel)
        isCloseable = false
      }

      contentManager.addContent(content)
    }

    contentManager.addContentManagerListener(this)
  }

  private fun createTab(factory: ContentFactory, channel: AStockChannel): Content {
    val label = channelLabel(channel)
    return factory.createContent(toolWindowPanel, label, false).apply {
      tabName = channel.id
      description = label
      icon = channelIcon(channel)
      isCloseable = false
    }
  }

  fun showResult(result: Result<List<AStockData>>) {
    when (result) {
      is Result.Loading -> {
        resultTable.setPaintBusy(true)
        resultTable.listTableModel.items = emptyList()
      }
      is Result.Error -> {
        // An error only stops the busy indicator and leaves the current rows as they are.
        resultTable.setPaintBusy(false)
      }
      is Result.Success -> {
        resultTable.setPaintBusy(false)
        resultTable.listTableModel.items = result.data
      }
    }
  }

  override fun selectionChanged(event: ContentManagerEvent) {
    super.selectionChanged(event)

    if (event.operation != ContentManagerEvent.ContentOperation.add) return

    // A tab name that matches no channel id ends handling without a config change or telemetry.
    val channel = channels.firstOrNull { it.id == event.content.tabName } ?: return
    var isRegistered = true
    val currentLicense = RegisterPrompt.currentLicense()
    if (!currentLicense.isActivated()) {
      isRegistered = false
      // The dialog is deferred with invokeLater instead of being shown inside the listener
      // callback.
      invokeLater {
        RegisterPrompt.showUnlicensedDialog("AStockTableContent.selectionChanged")
      }
    } else {
      AStockCore.updateConfig { this.channel = channel }

      if (!AStockCore.aStockConfig.value.enableRefresh) {
        AStockCore.updateConfig { this.enableRefresh = true }
      }
    }
    // Telemetry is sent for every matched channel, licensed or not, together with the registration
    // flag.
    AStockTelemetry.CHANNEL.report(channel.id, isRegistered)
  }

  fun dispose() {
    contentManager.removeContentManagerListener(this)
  }
}
