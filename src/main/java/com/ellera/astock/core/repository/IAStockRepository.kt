/*
 * Storage the core reads and writes; both values are observed as StateFlows, and each update takes
 * a complete list or config.
 */
package com.ellera.astock.core.repository

import com.ellera.astock.core.data.AStockCode
import com.ellera.astock.core.data.AStockConfig
import kotlinx.coroutines.flow.StateFlow

interface IAStockRepository {
    val codes: StateFlow<List<AStockCode>>
    val config: StateFlow<AStockConfig>

    fun updateCodes(codes: List<AStockCode>)
    fun updateConfig(config: AStockConfig)
}
