// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.openapi.wm

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.ui.JBColor
import com.intellij.ui.content.ContentManager
import java.awt.*
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.*
import kotlin.collections.List

interface ToolWindowFactory {
    fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
}

class ToolWindowManager private constructor(val project: Project) {
    private val windows = LinkedHashMap<String, ToolWindow>()
    private val listeners = CopyOnWriteArrayList<ToolWindowManagerListener>()

    fun getToolWindow(id: String): ToolWindow? = windows[id]

    fun registerToolWindow(id: String, factory: ToolWindowFactory) = ToolWindow(id, this, factory).also { window ->
        windows[id] = window
        Disposer.register(project) { window.dispose() }
    }

    fun addListener(listener: ToolWindowManagerListener) = listeners.add(listener)

    internal fun fireStateChanged(shown: ToolWindow?) {
        if (shown != null) listeners.forEach { it.toolWindowShown(shown) }
        listeners.forEach { it.stateChanged(this) }
    }

    companion object {
        private val managers = HashMap<Project, ToolWindowManager>()

        @JvmStatic
        fun getInstance(project: Project): ToolWindowManager = synchronized(managers) {
            managers.getOrPut(project) {
                Disposer.register(project) { synchronized(managers) { managers.remove(project) } }
                ToolWindowManager(project)
            }
        }
    }
}

/**
 * A concrete class created by its manager here, whereas in the platform ToolWindow is an
 * interface.
 */
class ToolWindow internal constructor(val id: String, private val manager: ToolWindowManager, private val factory: ToolWindowFactory) {
    val contentManager = ContentManager()
    val disposable = Disposable {}
    var isVisible = false
        private set
    private var created = false
    private val actionBar = JPanel(FlowLayout(FlowLayout.RIGHT, 2, 0))
    private val refreshers = mutableListOf<() -> Unit>()
    private val timer = Timer(500) { refreshers.forEach { runCatching(it) } }

    val component: JComponent = JPanel(BorderLayout()).apply {
        isVisible = false
        add(JPanel(BorderLayout()).apply {
            border = BorderFactory.createMatteBorder(0, 0, 1, 0, JBColor.border())
            add(JLabel(" $id").apply { font = font.deriveFont(Font.BOLD) }, BorderLayout.WEST)
            add(actionBar, BorderLayout.EAST)
        }, BorderLayout.NORTH)
        add(contentManager.component)
    }
    val titleButtons: List<AbstractButton> get() = actionBar.components.filterIsInstance<AbstractButton>()

    fun setTitleActions(actions: List<AnAction>) {
        actionBar.removeAll()
        refreshers.clear()
        for (action in actions) {
            val presentation = action.templatePresentation.copy()
            val event = AnActionEvent(DataContext { if (it == "project") manager.project else null }, presentation, "ToolwindowTitle")
            val button = actionBar.add(JButton().apply { isFocusable = false; margin = Insets(1, 4, 1, 4) }) as JButton
            val refresh = { action.update(event); button.text = presentation.text; button.toolTipText = presentation.description; button.icon = presentation.icon }
            button.addActionListener { action.actionPerformed(event); refresh() }
            refreshers += refresh.also { it() }
        }
        actionBar.revalidate()
        timer.start()
    }

    fun show(runnable: Runnable? = null) {
        if (!isVisible) {
            if (!created) factory.createToolWindowContent(manager.project, this).also { created = true }
            setShown(true)
            manager.fireStateChanged(this)
        }
        runnable?.run()
    }

    fun hide(runnable: Runnable? = null) {
        if (isVisible) {
            setShown(false)
            manager.fireStateChanged(null)
        }
        runnable?.run()
    }

    private fun setShown(shown: Boolean) {
        isVisible = shown
        component.isVisible = shown
        component.parent?.revalidate()
    }

    internal fun dispose() {
        timer.stop()
        Disposer.dispose(disposable)
    }
}
