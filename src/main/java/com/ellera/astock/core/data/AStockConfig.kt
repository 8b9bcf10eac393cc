package com.ellera.astock.core.data

/** Trade times are HH:mm; startDate is yyyyMMdd. */
data class AStockConfig(
    var enableRefresh: Boolean = false,
    var startDate: String = "",
    var tradeTimeFrom: String = "09:30",
    var tradeTimeTo: String = "15:00",
    var channel: AStockChannel = AStockChannel.SelfSelected,
)
