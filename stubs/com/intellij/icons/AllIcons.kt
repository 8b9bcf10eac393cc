// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.icons

import java.awt.*
import javax.swing.Icon

object AllIcons {
    object General {
        /**
         * Icons here are painted as plain 16-pixel shapes, unlike the platform's AllIcons, which
         * loads bundled images.
         */
        @JvmField val Add: Icon = PaintedIcon { color = Color(0x59A869); fillRect(7, 2, 2, 12); fillRect(2, 7, 12, 2) }
    }

    object Actions {
        @JvmField val Refresh: Icon = PaintedIcon {
            color = Color(0x389FD6)
            stroke = BasicStroke(2f)
            drawArc(3, 3, 10, 10, 60, 280)
            fillPolygon(intArrayOf(9, 15, 14), intArrayOf(1, 2, 8), 3)
        }
        @JvmField val StopRefresh: Icon = PaintedIcon { color = Color(0xDB5860); fillRect(3, 3, 10, 10) }
    }
}

private class PaintedIcon(private val painter: Graphics2D.() -> Unit) : Icon {
    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) = (g.create(x, y, 16, 16) as Graphics2D).run {
        setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        painter()
        dispose()
    }

    override fun getIconWidth() = 16
    override fun getIconHeight() = 16
}
