/*
 * Provides a settings page titled AStock that builds a CodeSettingsPanel on first request and
 * forwards modification checks, apply and reset to that panel. disposeUIResources drops the panel
 * reference, so the next createComponent call builds a new panel.
 */
package com.ellera.astock.ui

import com.intellij.openapi.extensions.BaseExtensionPointName
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import javax.swing.JComponent

class AStockConfigurable : Configurable.WithEpDependencies, SearchableConfigurable {
    private var settingsPanel: CodeSettingsPanel? = null

    override fun getId(): String = AStockConfigurable::class.java.name

    override fun createComponent(): JComponent? {
        return settingsPanel?.panel ?: CodeSettingsPanel().also { settingsPanel = it }.panel
    }

    /**
     * Before createComponent has run there is no panel, so the page reports no pending changes.
     */
    override fun isModified(): Boolean {
        return settingsPanel?.isModified ?: false
    }

    override fun apply() {
        settingsPanel?.applyChanges()
    }

    override fun reset() {
        super.reset()
        settingsPanel?.resetCodes()
    }

    override fun disposeUIResources() {
        super.disposeUIResources()
        settingsPanel = null
    }

    override fun getDisplayName(): String {
        return "AStock"
    }

    override fun getDependencies(): Collection<BaseExtensionPointName<*>> {
        return mutableSetOf()
    }
}
