// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.openapi.application

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.StateStore
import com.intellij.openapi.util.Disposer
import com.intellij.ui.content.ContentFactory
import java.io.File
import java.util.UUID
import javax.swing.SwingUtilities

class ModalityState private constructor() {
    companion object {
        @JvmField val NON_MODAL = ModalityState()
    }
}

class Application internal constructor() {
    private val registered = hashMapOf<Class<*>, Class<*>>(ContentFactory::class.java to ContentFactory::class.java)
    private val services = LinkedHashMap<Class<*>, Any>()

    @Synchronized
    fun registerService(serviceClass: Class<*>, implementation: Class<*> = serviceClass) { registered[serviceClass] = implementation }

    /**
     * An unregistered class throws here, where the platform's getService returns null.
     */
    @Synchronized
    fun <T : Any> getService(serviceClass: Class<T>): T = serviceClass.cast(services[serviceClass] ?: run {
        val implementation = registered[serviceClass] ?: error("No service ${serviceClass.name}")
        implementation.getDeclaredConstructor().apply { isAccessible = true }.newInstance().also {
            services[serviceClass] = it
            if (it is SimplePersistentStateComponent<*>) StateStore.load(it)
        }
    })

    /**
     * The modality state is ignored and runnables go straight to the Swing event queue, whereas
     * the platform holds them until that modality allows.
     */
    @JvmOverloads
    fun invokeLater(runnable: Runnable, state: ModalityState = ModalityState.NON_MODAL) = SwingUtilities.invokeLater(runnable)

    @Synchronized
    fun shutdown() {
        services.values.reversed().filterIsInstance<Disposable>().forEach { Disposer.dispose(it) }
        services.values.filterIsInstance<SimplePersistentStateComponent<*>>().forEach { StateStore.save(it) }
        services.clear()
    }
}

object ApplicationManager {
    private val application = Application()
    @JvmStatic fun getApplication() = application
}

fun invokeLater(runnable: () -> Unit) = SwingUtilities.invokeLater(runnable)

object PathManager {
    @JvmStatic fun getConfigPath(): String = System.getProperty("idea.config.path") ?: (System.getProperty("user.home") + "/.astock-ide/config")
    @JvmStatic fun getPluginsPath(): String = System.getProperty("idea.plugins.path") ?: File(getConfigPath()).resolveSibling("plugins").path
    @JvmStatic fun getPluginTempPath() = getPluginsPath() + "-temp"
}

object PermanentInstallationID {
    @JvmStatic
    @Synchronized
    fun get(): String {
        val file = File(PathManager.getConfigPath(), "permanent-installation-id")
        if (file.isFile) file.readText().trim().takeIf { it.isNotEmpty() }?.let { return it }
        return UUID.randomUUID().toString().also { file.parentFile.mkdirs(); file.writeText(it) }
    }
}
