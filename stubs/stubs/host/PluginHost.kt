// Stand-in for the IDE's plug-in host, for running the plug-in without the IDE.
package stubs.host

import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.plugins.DynamicPluginListener
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.*
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

// Loads the plug-in from its plugin.xml and plays the IDE's part; works headless.
class PluginHost(private val descriptorPath: String = "META-INF/plugin.xml") {
    private class Descriptor(override val name: String) : IdeaPluginDescriptor

    val project: Project = object : Project {
        override fun dispose() {}
        override fun toString() = "AStock project"
    }
    val actions = LinkedHashMap<String, AnAction>()
    val applicationListeners = mutableListOf<Any>()
    val projectListeners = mutableListOf<Any>()
    var configurable: Configurable? = null
        private set
    var descriptor: IdeaPluginDescriptor = Descriptor("")
        private set
    private val dataContext = DataContext { if (it == "project") project else null }
    private val pluginListeners get() = applicationListeners.filterIsInstance<DynamicPluginListener>()

    fun load() {
        val stream = javaClass.classLoader.getResourceAsStream(descriptorPath) ?: error("No $descriptorPath")
        val root = stream.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
        descriptor = Descriptor(root.elements("name").firstOrNull()?.textContent?.trim().orEmpty())
        val toolWindows = ToolWindowManager.getInstance(project)
        for (e in root.elements("applicationService")) ApplicationManager.getApplication().registerService(Class.forName(e.getAttribute("serviceImplementation")))
        for (e in root.elements("toolWindow")) toolWindows.registerToolWindow(e.getAttribute("id"), create(e.getAttribute("factoryClass")) as ToolWindowFactory)
        // Only the first applicationConfigurable element is used, whereas the IDE registers every
        // one declared.
        root.elements("applicationConfigurable").firstOrNull()?.let { configurable = create(it.getAttribute("instance")) as Configurable }
        for (e in root.elements("listener")) {
            if ((e.parentNode as Element).tagName != "projectListeners") applicationListeners += create(e.getAttribute("class"))
            else projectListeners += create(e.getAttribute("class"), project).also { if (it is ToolWindowManagerListener) toolWindows.addListener(it) }
        }
        for (e in root.elements("action")) {
            val action = create(e.getAttribute("class")) as AnAction
            action.templatePresentation.apply {
                text = e.getAttribute("text").ifEmpty { text }
                description = e.getAttribute("description").ifEmpty { description }
            }
            ActionManager.getInstance().registerAction(e.getAttribute("id"), action)
            actions[e.getAttribute("id")] = action
        }
        // These load callbacks fire on every start here, and the unload ones fire in exit, while
        // the IDE sends DynamicPluginListener events only when a plug-in is loaded or unloaded
        // during a run.
        pluginListeners.forEach { it.beforePluginLoaded(descriptor) }
        pluginListeners.forEach { it.pluginLoaded(descriptor) }
    }

    /**
     * An empty argument list is passed here, where the IDE passes its command-line arguments.
     */
    fun frameCreated() = applicationListeners.filterIsInstance<AppLifecycleListener>().forEach { it.appFrameCreated(mutableListOf()) }

    fun toolWindow(id: String) = ToolWindowManager.getInstance(project).getToolWindow(id)

    fun update(action: AnAction, place: String = "MainMenu") = AnActionEvent(dataContext, action.templatePresentation.copy(), place).also { action.update(it) }

    /**
     * actionPerformed runs even when update has disabled or hidden the action, while the IDE does
     * not perform a disabled action.
     */
    fun perform(action: AnAction, place: String = "MainMenu") = update(action, place).also { action.actionPerformed(it) }

    fun exit() {
        ApplicationManager.getApplication().shutdown()
        pluginListeners.forEach { it.beforePluginUnload(descriptor, false) }
        pluginListeners.forEach { it.pluginUnloaded(descriptor, false) }
        Disposer.dispose(project)
    }

    private fun Element.elements(tag: String) = getElementsByTagName(tag).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }

    private fun create(className: String, project: Project? = null): Any {
        val constructors = Class.forName(className).declaredConstructors
        val withProject = constructors.firstOrNull { project != null && it.parameterTypes.singleOrNull()?.isInstance(project) == true }
        val constructor = (withProject ?: constructors.first { it.parameterCount == 0 }).apply { isAccessible = true }
        return if (withProject != null) constructor.newInstance(project) else constructor.newInstance()
    }
}
