/*
 * Loads the plugin's SVG icons from the /icons/ resource folder through IconLoader, resolving
 * paths against the StockIcons class. The fixed icons are loaded once, when Icons is first used.
 * loadSvgIcon builds a path from a bare name.
 */
package com.ellera.astock.ui

import com.intellij.openapi.util.IconLoader

object StockIcons {
    object Icons {
        val defaultIcon = loadIcon("default.svg")
        val selfSelectedIcon = loadIcon("self_selected.svg")
        val todayHotIcon = loadIcon("today_hot.svg")
        val lastHotIcon = loadIcon("last_hot.svg")
        val bullRankIcon = loadIcon("bull_rank.svg")
        val macdCrossedUpZeroIcon = loadIcon("macd_crossed_up_zero.svg")
        val macdCrossedUpIcon = loadIcon("macd_crossed_up.svg")
        val limitUp1Icon = loadIcon("limit_up_1.svg")
        val limitUp2Icon = loadIcon("limit_up_2.svg")

        /**
         * This appends .svg itself, so callers pass a name such as limit_up_1 without the
         * extension.
         */
        fun loadSvgIcon(name: String) = loadIcon("$name.svg")
    }

    private fun loadIcon(name: String) = loadIconFromIconsPath(name)

    private fun loadIconFromIconsPath(name: String) = loadAbsoluteIcon("/icons/$name")

    private fun loadAbsoluteIcon(path: String) =
        IconLoader.getIcon(path, StockIcons::class.java)
}
