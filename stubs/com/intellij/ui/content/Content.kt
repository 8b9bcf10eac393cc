// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.ui.content

import java.awt.*
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.util.EventObject
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.*

class Content internal constructor(val component: JComponent?, displayName: String?, val isLockable: Boolean) {
    internal var changed: () -> Unit = {}
    var displayName = displayName
        set(value) { field = value; changed() }
    var tabName: String? = null
        get() = field ?: displayName
        set(value) { field = value; changed() }
    var description: String? = null
        set(value) { field = value; changed() }
    var icon: Icon? = null
        set(value) { field = value; changed() }
    var isCloseable = true
}

open class ContentFactory {
    fun createContent(component: JComponent?, displayName: String?, isLockable: Boolean) = Content(component, displayName, isLockable)
}

class ContentManagerEvent(source: Any, val content: Content, val index: Int, val operation: ContentOperation) : EventObject(source) {
    enum class ContentOperation { add, remove }
}

/**
 * Unlike IntelliJ's ContentManagerListener, which also declares contentAdded, contentRemoved and
 * contentRemoveQuery, this stub has only selectionChanged. An added tab is never reported as an
 * addition; the only events come from the selection change that addContent triggers for the first
 * tab.
 */
interface ContentManagerListener {
    fun selectionChanged(event: ContentManagerEvent) {}
}

class ContentManager {
    private val list = mutableListOf<Content>()
    private val listeners = CopyOnWriteArrayList<ContentManagerListener>()
    private val buttons = HashMap<Content, AbstractButton>()
    private val group = ButtonGroup()
    private val tabs = JPanel(object : FlowLayout(LEFT, 2, 2) {
        override fun preferredLayoutSize(target: Container) = super.preferredLayoutSize(target).apply {
            if (target.width > 0) layoutContainer(target).also { height = target.components.maxOfOrNull { it.y + it.height + 2 } ?: height }
        }
    }).apply { addComponentListener(object : ComponentAdapter() { override fun componentResized(e: ComponentEvent) = revalidate() }) }
    private val area = JPanel(BorderLayout())
    private var selected: Content? = null
    val component: JComponent = JPanel(BorderLayout()).apply { add(tabs, BorderLayout.NORTH); add(area) }
    val contents get() = list.toList()
    val selectedContent get() = selected

    fun addContent(content: Content) {
        list += content
        val button = tabs.add(JToggleButton().apply { isFocusable = false; addActionListener { setSelectedContent(content) } }) as JToggleButton
        content.changed = { button.text = content.displayName; button.icon = content.icon; button.toolTipText = content.description }
        content.changed()
        buttons[content] = button
        group.add(button)
        tabs.revalidate()
        if (selected == null) setSelectedContent(content)
    }

    // Fires selectionChanged with remove for the tab left, then add for this one.
    fun setSelectedContent(content: Content) {
        val old = selected
        if (old === content || content !in list) return
        selected = content
        buttons[content]?.isSelected = true
        area.removeAll()
        content.component?.let { area.add(it) }
        area.revalidate()
        area.repaint()
        old?.let { fire(it, ContentManagerEvent.ContentOperation.remove) }
        fire(content, ContentManagerEvent.ContentOperation.add)
    }

    fun tabButton(content: Content) = buttons[content]
    fun addContentManagerListener(listener: ContentManagerListener) = listeners.add(listener)
    fun removeContentManagerListener(listener: ContentManagerListener) = listeners.remove(listener)

    private fun fire(content: Content, operation: ContentManagerEvent.ContentOperation) =
        ContentManagerEvent(this, content, list.indexOf(content), operation).let { e -> listeners.forEach { it.selectionChanged(e) } }
}
