/*
 * Shows a modal notice that stock analysis is unavailable without a valid license, then queues the
 * IDE's registration action for this plugin. The notice text depends on whether LicenseHolder
 * reports a blacklisted license. After the notice closes, a non-modal task looks up the
 * registration action and invokes it with a data context that answers only the message and
 * product-code keys. Telemetry records each shown notice and whether a registration action was
 * found.
 */
package com.ellera.astock.license

import com.ellera.astock.telemetry.AStockTelemetry
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.ui.dsl.builder.panel

/**
 * Product code passed to the registration action through the data context; ALicenseResult looks up
 * product entries by the same literal.
 */
const val PLUGIN_PRODUCT_CODE = "PASTOCK"

object RegisterPrompt {

    private val isLicensed: Boolean get() = LicenseHolder.license().isActivated()

    fun currentLicense(): ALicenseResult = LicenseHolder.license()

    fun showUnlicensedDialog(title: String) {
        val displayMessage = if (currentLicense().state == SupportStatus.BLACK_LIST) {
            "Unfortunately, you are using the license in black list. We cannot provide stock analysis for you." +
                    "\nPlease activate new license. Thank you and welcome to the JetBrains Marketplace!"
        } else {
            "Unfortunately, you have not obtain the license yet. We cannot provide stock analysis for you." +
                    "\nThank you and welcome to the JetBrains Marketplace!"
        }

        val panel = panel {
            row {
                label(displayMessage)
            }
        }
        val dialog = DialogBuilder().apply {
            title("AStock")
            centerPanel(panel)
            addOkAction()
        }
        // DialogBuilder.show blocks until the user dismisses the dialog, so telemetry and the
        // registration prompt run after it closes.
        dialog.show()
        // The caller's title goes only to telemetry; the dialog itself is titled AStock.
        AStockTelemetry.dialogShown.record(title)

        scheduleDialog("Please register our plugin!")
    }


    private fun scheduleDialog(message: String) {
        // NON_MODAL holds the task until no modal dialog is open, so the action cannot fire while
        // the notice is still showing.
        ApplicationManager.getApplication().invokeLater({
            openRegisterActionOnEdt(message)
        }, ModalityState.NON_MODAL)
    }

    private fun openRegisterAction(message: String) {
        val actionManager = ActionManager.getInstance()
        val action = actionManager.getAction("RegisterPlugins")
            ?: actionManager.getAction("Register")

        if (action != null) {
            val dataContext = dataContextFor(message)
            val event = AnActionEvent.createFromDataContext(
                "",
                Presentation(),
                dataContext
            )
            action.actionPerformed(event)
        }
        AStockTelemetry.registerActionTriggered.record(action != null)
    }

    private fun dataContextFor(message: String): DataContext {
        return DataContext { dataId -> lookupRegisterValue(message, dataId) }
    }

    private fun openRegisterActionOnEdt(message: String) {
        // Tries the RegisterPlugins id first and falls back to Register; if neither is registered,
        // nothing is invoked and telemetry records false.
        val action = run {
            val actionManager = ActionManager.getInstance()
            actionManager.getAction("RegisterPlugins")
                ?: actionManager.getAction("Register")
        }

        if (action != null) {
            val dataContext = dataContextFor(message)
            val event = AnActionEvent.createFromDataContext("", Presentation(), dataContext)
            action.actionPerformed(event)
        }
        AStockTelemetry.registerActionTriggered.record(action != null)
    }

    /**
     * Any other data key resolves to null.
     */
    private fun lookupRegisterValue(message: String, dataId: String): Any? {
        return when (dataId) {
            "register.message" -> message
            "register.product-descriptor.code" -> PLUGIN_PRODUCT_CODE
            else -> null
        }
    }
}
