// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.openapi.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.awt.*
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.*

class DialogPanel : JPanel()

/**
 * The vertical flag is ignored; the content simply fills a border layout with no toolbar area.
 */
class SimpleToolWindowPanel(vertical: Boolean) : JPanel(BorderLayout()) {
    fun setContent(component: JComponent) {
        removeAll()
        add(component)
        revalidate()
    }
}

// A modal dialog; when headless, show() opens nothing and returns at once.
class DialogBuilder {
    var centerPanel: JComponent? = null
        private set
    var dialog: JDialog? = null
        private set
    private var title: String? = null
    private var exitCode = 1
    private var closed = false
    private var focusComponent: JComponent? = null
    private var actions: MutableList<String>? = null
    private val disposables = mutableListOf<Disposable>()

    fun title(title: String) = apply { this.title = title }
    fun centerPanel(panel: JComponent) = apply { centerPanel = panel }
    fun setPreferredFocusComponent(component: JComponent?) { focusComponent = component }
    fun addOkAction() { (actions ?: mutableListOf<String>().also { actions = it }) += "OK" }
    fun removeAllActions() { actions = mutableListOf() }
    fun addDisposable(disposable: Disposable) { disposables += disposable }

    fun show(): Int {
        lastShown = this
        if (GraphicsEnvironment.isHeadless()) return exitCode
        val owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow
        val d = JDialog(owner, title, Dialog.ModalityType.APPLICATION_MODAL).also { dialog = it }
        val buttons = JPanel(FlowLayout(FlowLayout.RIGHT))
        for (name in actions ?: listOf("OK", "Cancel")) buttons.add(JButton(name).apply { addActionListener { exitCode = if (name == "OK") 0 else 1; close() } })
        d.add(centerPanel ?: JPanel())
        if (buttons.componentCount > 0) d.add(buttons, BorderLayout.SOUTH)
        d.defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
        d.rootPane.registerKeyboardAction({ close() }, KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW)
        d.addWindowListener(object : WindowAdapter() {
            override fun windowOpened(e: WindowEvent) { focusComponent?.requestFocusInWindow() }
            override fun windowClosed(e: WindowEvent) = close()
        })
        d.pack()
        d.setLocationRelativeTo(owner)
        d.isVisible = true
        return exitCode
    }

    fun close() {
        if (closed) return
        closed = true
        dialog?.dispose()
        disposables.forEach { Disposer.dispose(it) }
    }

    companion object {
        /**
         * A test hook with no counterpart in the platform's DialogBuilder: each show call records
         * its builder here, so tests can inspect the last dialog.
         */
        @Volatile @JvmStatic var lastShown: DialogBuilder? = null
    }
}
