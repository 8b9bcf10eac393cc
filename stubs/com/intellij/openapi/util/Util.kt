// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.awt.image.BufferedImage
import java.util.IdentityHashMap
import javax.swing.Icon
import javax.swing.ImageIcon

object Disposer {
    private val tree = IdentityHashMap<Disposable, MutableList<Disposable>>()

    @JvmStatic
    fun register(parent: Disposable, child: Disposable) {
        synchronized(tree) { tree.getOrPut(parent) { mutableListOf() } += child }
    }

    @JvmStatic
    fun dispose(disposable: Disposable) {
        val children = synchronized(tree) {
            tree.values.forEach { list -> list.removeIf { it === disposable } }
            tree.remove(disposable)
        }
        children?.asReversed()?.forEach { child -> runCatching { dispose(child) }.onFailure { it.printStackTrace() } }
        disposable.dispose()
    }
}

object IconLoader {
    private val blank = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
    /**
     * Any path gives the same blank 16-pixel image here; the platform loads the named icon.
     */
    @JvmStatic fun getIcon(path: String, aClass: Class<*>): Icon = blank
}
