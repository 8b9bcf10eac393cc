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
    is AStockChannel.SelfSelected -> StockIcons.Icons.selfSelectedIcon
    is AStockChannel.TodayHot -> StockIcons.Icons.todayHotIcon
    is AStockChannel.LastHot -> StockIcons.Icons.lastHotIcon
    is AStockChannel.Dynamic -> channel.iconName?.let { StockIcons.Icons.loadSvgIcon(it) } ?: StockIcons.Icons.defaultIcon
    else -> StockIcons.Icons.defaultIcon
}
