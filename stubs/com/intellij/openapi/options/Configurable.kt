// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.openapi.options

import com.intellij.openapi.extensions.BaseExtensionPointName
import javax.swing.JComponent

interface Configurable {
    fun createComponent(): JComponent?
    fun isModified(): Boolean
    fun apply()
    fun reset() {}
    fun disposeUIResources() {}
    fun getDisplayName(): String

    interface WithEpDependencies {
        fun getDependencies(): Collection<BaseExtensionPointName<*>>
    }
}

interface SearchableConfigurable : Configurable {
    fun getId(): String
}
