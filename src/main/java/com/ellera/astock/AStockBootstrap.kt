/*
 * Brings the plug-in up once and shuts it down. Start-up loads the persisted state, gives the A/B
 * layer a profile built from it, hands the state to AStockCore, counts a use and installs the
 * hotfix jars meant for this version. Shutdown stops the core's update job and scope, then the
 * downloader and the A/B provider.
 */
package com.ellera.astock

import com.ellera.astock.abconfig.AbConfigs
import com.ellera.astock.core.AStockCore
import com.ellera.astock.download.PluginDownloader
import com.ellera.astock.license.RegisterPrompt
import com.ellera.astock.services.AppService
import com.intellij.openapi.application.PathManager
import kotlinx.coroutines.cancel
import java.io.File

/** Start-up and shut-down of the plug-in's parts. */
object AStockBootstrap {

    private const val VERSION = "2023.1.1"

    private var initialized = false

    fun startup() = ensureInitialized()

    /** Initialises once, whoever calls first. */
    @Synchronized
    fun ensureInitialized() {
        // The flag is set before the work, so a later or re-entrant call returns at once;
        // @Synchronized makes concurrent first calls run the body only once.
        if (initialized) return
        initialized = true
        val repository = AppService.instance.state
        repository.initBase()
        AbConfigs.init(repository.uid)
        // Null uid, lastVersion and usedCount go in as empty strings; codes is the size of
        // codesState.
        AbConfigs.setProfile(
            mapOf(
                "uid" to repository.uid.orEmpty(),
                "lastVersion" to repository.lastVersion.orEmpty(),
                "isUpgrade" to repository.isUpgrade,
                "usedCount" to repository.usedCount.orEmpty(),
                "codes" to repository.codesState.size,
            )
        )
        AStockCore.init(repository)
        repository.initAStock { RegisterPrompt.currentLicense().isActivated() }
        repository.incUsedCount()
        applyHotfix()
    }

    /** Downloads the hotfix jars of each package that applies to this version into the plug-in's lib folder. */
    private fun applyHotfix() {
        try {
            val libPath = File(PathManager.getPluginsPath(), "AStock/lib").path
            // Only packages whose appliedVersions contain VERSION are downloaded; a null package
            // list does nothing.
            AbConfigs.loadHotfixPackages()?.filter { VERSION in it.appliedVersions }?.forEach {
                PluginDownloader.downloadFiles(it.updateJars, it.deleteJars, libPath)
            }
        } catch (e: Exception) {
            // Errors are printed and swallowed, so start-up still finishes.
            e.printStackTrace()
        }
    }

    fun shutdown() {
        AStockCore.unregisterConfigUpdate()
        AStockCore.mainScope.cancel()
        PluginDownloader.cancel()
        AbConfigs.destroy()
    }
}
