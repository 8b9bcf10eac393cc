// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import javax.swing.Icon

class Presentation {
    var text: String? = null
    var description: String? = null
    var icon: Icon? = null

    fun copy() = Presentation().also { it.text = text; it.description = description; it.icon = icon }
}

fun interface DataContext {
    fun getData(dataId: String): Any?
}

class AnActionEvent(val dataContext: DataContext, val presentation: Presentation, val place: String = "") {
    val project: Project? get() = dataContext.getData("project") as? Project

    companion object {
        @JvmStatic
        fun createFromDataContext(place: String, presentation: Presentation?, dataContext: DataContext) =
            AnActionEvent(dataContext, presentation ?: Presentation(), place)
    }
}

interface Toggleable

abstract class AnAction(text: String? = null, description: String? = null, icon: Icon? = null) {
    val templatePresentation = Presentation().also { it.text = text; it.description = description; it.icon = icon }

    open fun update(e: AnActionEvent) {}
    abstract fun actionPerformed(e: AnActionEvent)
    open fun isDumbAware(): Boolean = this is DumbAware
}

class ActionManager private constructor() {
    private val actions = LinkedHashMap<String, AnAction>()

    fun getAction(id: String): AnAction? = actions[id]
    /**
     * A second registration under the same id replaces the first here; the platform reports an
     * error and keeps the first.
     */
    fun registerAction(id: String, action: AnAction) { actions[id] = action }

    companion object {
        private val instance = ActionManager()
        @JvmStatic fun getInstance() = instance
    }
}
