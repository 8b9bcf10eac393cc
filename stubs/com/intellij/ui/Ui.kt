// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.ui

import java.awt.BorderLayout
import java.awt.Color
import javax.swing.*
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * hasHistory is ignored, so no search history popup is kept.
 */
class SearchTextField(hasHistory: Boolean = true) : JPanel(BorderLayout()) {
    val textEditor = JTextField(20).also { add(it) }
    var text: String
        get() = textEditor.text
        set(value) { textEditor.text = value }

    fun addDocumentListener(listener: DocumentListener) = textEditor.document.addDocumentListener(listener)
    override fun requestFocusInWindow() = textEditor.requestFocusInWindow()
}

abstract class DocumentAdapter : DocumentListener {
    protected abstract fun textChanged(e: DocumentEvent)
    override fun insertUpdate(e: DocumentEvent) = textChanged(e)
    override fun removeUpdate(e: DocumentEvent) = textChanged(e)
    override fun changedUpdate(e: DocumentEvent) = textChanged(e)
}

class JBColor private constructor(rgb: Int) : Color(rgb) {
    companion object {
        @JvmStatic fun border(): Color = JBColor(0xD1D1D1)
    }
}

class SingleSelectionModel : DefaultListSelectionModel() {
    init { selectionMode = ListSelectionModel.SINGLE_SELECTION }
}

// Holds no licence: every product is refused.
class LicensingFacade private constructor() {
    fun getConfirmationStamp(productCode: String): String? = null

    companion object {
        private val instance = LicensingFacade()
        /**
         * Never null here, while the platform's getInstance can return null before licensing is
         * set up.
         */
        @JvmStatic fun getInstance(): LicensingFacade? = instance
    }
}
