package com.ellera.astock.ui

import com.intellij.openapi.util.IconLoader

object StockIcons {
    object Icons {
        /**
         * Kotlin initializes the Icons object on first access, which is when these icons load.
         */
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
         * Adds the extension, so "x" loads "/icons/x.svg".
         */
        fun loadSvgIcon(string: String) = loadIcon("$string.svg")
    }

    private fun loadIcon(string: String) = loadIconFromIconsPath(string)

    /**
     * Names resolve under /icons/, so "default.svg" becomes "/icons/default.svg".
     */
    private fun loadIconFromIconsPath(string: String) = loadAbsoluteIcon("/icons/$string")

    private fun loadAbsoluteIcon(string: String) =
        IconLoader.getIcon(string, StockIcons::class.java)
}
