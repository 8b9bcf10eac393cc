/*
 * Holds the plugin's persisted state as an application-level service, saved to AStockConfig.xml
 * under the tools settings category, with a fresh PluginAStockRepository as the initial state.
 * When the service is disposed it calls AStockBootstrap.shutdown(), so the bootstrap's lifetime
 * ends with the service's.
 */
package com.ellera.astock.services

import com.ellera.astock.AStockBootstrap
import com.ellera.astock.repository.PluginAStockRepository
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

@State(
    name = "AStockState",
    storages = [Storage("AStockConfig.xml")],
    category = SettingsCategory.TOOLS
)
class AppService : SimplePersistentStateComponent<PluginAStockRepository>(PluginAStockRepository()), Disposable {
    override fun dispose() {
        AStockBootstrap.shutdown()
    }

    companion object {
        /**
         * The service is looked up once, on first access, and the result is cached for every later
         * read.
         */
        val instance: AppService by lazy {
            ApplicationManager.getApplication().getService(AppService::class.java)
        }
    }
}
