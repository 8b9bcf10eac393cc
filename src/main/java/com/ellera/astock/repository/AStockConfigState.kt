/*
 * Stores refresh settings, using a default AStockConfig for initial values, and turns them back
 * into an AStockConfig when needed.
 */
package com.ellera.astock.repository

import com.ellera.astock.core.data.AStockConfig
import com.intellij.openapi.components.BaseState
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class AStockConfigState : BaseState() {

    var enableRefresh: Boolean by property(defaultConfig.enableRefresh)
    var startDate: String? by string(defaultConfig.startDate)
    var tradeTimeFrom: String? by string(defaultConfig.tradeTimeFrom)
    var tradeTimeTo: String? by string(defaultConfig.tradeTimeTo)

    fun toAStockConfig(): AStockConfig {
        val now = LocalDate.now()
        // The stored startDate is not used; it is always three months before today, formatted
        // yyyyMMdd. If that day doesn't exist in the target month, it moves to the month's last
        // day. Null trade times fall back to the defaults.
        return AStockConfig(
            enableRefresh = enableRefresh,
            startDate = now.minusMonths(3).format(dateFormatter),
            tradeTimeFrom = this.tradeTimeFrom ?: defaultConfig.tradeTimeFrom,
            tradeTimeTo = this.tradeTimeTo ?: defaultConfig.tradeTimeTo,
        )
    }

    companion object {
        private val dateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd")
        /**
         * A single default instance supplies both the property defaults and the null fallbacks.
         */
        private val defaultConfig = AStockConfig()
    }
}
