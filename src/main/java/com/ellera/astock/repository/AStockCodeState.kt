/*
 * Stored form of a stock entry; toAStockCode throws a NullPointerException if name or code was
 * never set.
 */
package com.ellera.astock.repository

import com.ellera.astock.core.data.AStockCode
import com.intellij.openapi.components.BaseState

class AStockCodeState : BaseState() {

    var name by string()
    var code by string()
    var isSh by property(false)

    fun toAStockCode() = AStockCode(
        name = name!!,
        code = code!!,
        isSh = isSh,
    )
}
