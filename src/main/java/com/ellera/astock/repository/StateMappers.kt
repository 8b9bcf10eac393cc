/*
 * Copies core stock codes and config field by field into new persistable state objects, which the
 * repository stores whenever they are updated.
 */
package com.ellera.astock.repository

import com.ellera.astock.core.data.AStockCode
import com.ellera.astock.core.data.AStockConfig

fun AStockCode.toCodeState() = AStockCodeState().also { state ->
    state.name = this.name
    state.code = this.code
    state.isSh = this.isSh
}

internal fun AStockConfig.toConfigState() = AStockConfigState().also { state ->
    state.enableRefresh = this.enableRefresh
    state.startDate = this.startDate
    state.tradeTimeFrom = this.tradeTimeFrom
    state.tradeTimeTo = this.tradeTimeTo
}
