package com.ellera.astock.util

import com.ellera.astock.bundle.AStockBundle
import com.ellera.astock.core.data.AStockChannel
import com.ellera.astock.ui.StockIcons
import javax.swing.Icon

// Channel display helpers. Dynamic channels show their own title; the others resolve their
// label from the message bundle by the channel's id.
fun channelLabel(channel: AStockChannel): String =
    if (channel is AStockChannel.Dynamic) channel.title
    else AStockBundle.message("AStock.ChannelAction.${channel.id}")

fun channelIcon(channel: AStockChannel): Icon = when (channel) {
    is AStockChannel.SelfSelected -> StockIcons.selfSelectedIcon()
    is AStockChannel.TodayHot -> StockIcons.todayHotIcon()
    is AStockChannel.LastHot -> StockIcons.lastHotIcon()
    is AStockChannel.Dynamic -> channel.iconName?.let { StockIcons.loadSvgIcon(it) } ?: StockIcons.defaultIcon()
    else -> StockIcons.defaultIcon()
}
