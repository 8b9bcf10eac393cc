// Stand-in for the IDE's window, for running the plug-in without the IDE.
package stubs.host

import com.intellij.openapi.options.Configurable
import java.awt.*
import java.awt.event.*
import javax.swing.*
import javax.swing.event.MenuEvent
import javax.swing.event.MenuListener
import kotlin.system.exitProcess

object IdeRunner {
    @JvmStatic
    fun main(args: Array<String>) = SwingUtilities.invokeLater {
        val host = PluginHost().apply { load() }
        val frame = JFrame("AStock IDE stand-in")
        val toolWindow = host.toolWindow("AStock") ?: error("No AStock tool window")
        val stripeButton = JToggleButton("AStock").apply {
            addActionListener {
                if (toolWindow.isVisible) toolWindow.hide() else toolWindow.show()
                isSelected = toolWindow.isVisible
            }
        }
        toolWindow.component.preferredSize = Dimension(480, 0)
        toolWindow.component.addComponentListener(object : ComponentAdapter() {
            override fun componentShown(e: ComponentEvent) { stripeButton.isSelected = true }
            override fun componentHidden(e: ComponentEvent) { stripeButton.isSelected = false }
        })
        frame.add(JPanel(BorderLayout()).apply {
            add(JLabel("Editor area", SwingConstants.CENTER).apply { foreground = Color.GRAY })
            add(toolWindow.component, BorderLayout.EAST)
        })
        frame.add(JToolBar(JToolBar.VERTICAL).apply { isFloatable = false; add(stripeButton) }, BorderLayout.EAST)
        frame.jMenuBar = JMenuBar().apply { add(toolsMenu(host, frame)) }
        frame.defaultCloseOperation = WindowConstants.DO_NOTHING_ON_CLOSE
        frame.addWindowListener(object : WindowAdapter() {
            override fun windowClosing(e: WindowEvent) {
                try { host.exit() } finally { exitProcess(0) }
            }
        })
        frame.setSize(1100, 700)
        frame.setLocationRelativeTo(null)
        frame.isVisible = true
        host.frameCreated()
    }

    private fun toolsMenu(host: PluginHost, frame: JFrame) = JMenu("Tools").apply {
        val items = host.actions.values.map { action -> action to add(JMenuItem(action.templatePresentation.text)).apply { addActionListener { host.perform(action) } } }
        addSeparator()
        // Settings... opens only this plug-in's configurable, in a plain modal dialog. The IDE's
        // Settings dialog lists every configurable in a tree.
        add(JMenuItem("Settings...")).addActionListener { host.configurable?.let { showSettings(frame, it) } }
        addMenuListener(object : MenuListener {
            override fun menuSelected(e: MenuEvent) = items.forEach { (action, item) ->
                runCatching { host.update(action).presentation }.onSuccess { item.text = it.text; item.icon = it.icon; item.toolTipText = it.description }
            }
            override fun menuDeselected(e: MenuEvent) {}
            override fun menuCanceled(e: MenuEvent) {}
        })
    }

    private fun showSettings(frame: JFrame, configurable: Configurable) {
        val dialog = JDialog(frame, "Settings - " + configurable.getDisplayName(), true)
        val component = configurable.createComponent() ?: JPanel()
        configurable.reset()
        val apply = JButton("Apply").apply { addActionListener { configurable.apply() } }
        val timer = Timer(300) { apply.isEnabled = configurable.isModified() }.apply { start() }
        apply.isEnabled = configurable.isModified()
        val ok = JButton("OK").apply { addActionListener { if (configurable.isModified()) configurable.apply(); dialog.dispose() } }
        val cancel = JButton("Cancel").apply { addActionListener { dialog.dispose() } }
        dialog.defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
        dialog.addWindowListener(object : WindowAdapter() {
            override fun windowClosed(e: WindowEvent) {
                timer.stop()
                configurable.disposeUIResources()
            }
        })
        dialog.add(component)
        dialog.add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { add(ok); add(apply); add(cancel) }, BorderLayout.SOUTH)
        dialog.setSize(520, 420)
        dialog.setLocationRelativeTo(frame)
        dialog.isVisible = true
    }
}
