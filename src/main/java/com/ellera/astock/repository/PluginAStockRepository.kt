/*
 * Keeps the stock codes and config as persisted IntelliJ BaseState properties and mirrors them
 * into StateFlows that callers observe. The flows are seeded from state when the object is built,
 * and initAStock re-publishes them from whatever state is current. Updates write the state first,
 * then the flow. initBase fills in the install id, the activation time and the upgrade flag, and
 * marks each change so it gets saved.
 */
package com.ellera.astock.repository

import com.ellera.astock.core.data.AStockCode
import com.ellera.astock.core.data.AStockConfig
import com.ellera.astock.core.repository.IAStockRepository
import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.XCollection
import java.math.BigInteger
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class PluginAStockRepository : BaseState(), IAStockRepository {

    /**
     * Saved under the "codes" element in the v2 collection style.
     */
    @get:XCollection(propertyElementName = "codes", style = XCollection.Style.v2)
    var codesState: List<AStockCodeState>
            by property(defaultCodes.map { it.toCodeState() }) {
                // Only the default codes are left out of the saved state; an empty list is kept.
                it == defaultCodes.map { code -> code.toCodeState() }
            }

    var configState: AStockConfigState by property(AStockConfigState())

    var uid: String? by string()
    var activeTimestamp: Long by property(0L)
    var lastVersion: String? by string()
    var isUpgrade: Boolean by property(false)
    var usedCount: String? by string()

    /**
     * Expires 30 days after activation, in the system time zone; while activeTimestamp is still 0
     * it counts from the current time, so the date moves forward until initBase sets it.
     */
    val expirationLocalDate: LocalDate
        get() {
            val timestamp = activeTimestamp.takeIf { it != 0L } ?: System.currentTimeMillis()
            return Instant.ofEpochMilli(timestamp)
                .plus(30, ChronoUnit.DAYS)
                .atZone(ZoneId.systemDefault())
                .toLocalDate()
        }

    private fun snapshotCodes(): List<AStockCode> = codesState.map { it.toAStockCode() }

    private fun snapshotConfig(): AStockConfig = configState.toAStockConfig()

    /**
     * These hold the values from construction time, so state loaded afterwards only shows up once
     * initAStock runs.
     */
    private val codesFlow = MutableStateFlow(snapshotCodes())
    private val configFlow = MutableStateFlow(snapshotConfig())

    override val codes: StateFlow<List<AStockCode>> get() = codesFlow
    override val config: StateFlow<AStockConfig> get() = configFlow

    fun initBase() {
        if (uid.isNullOrEmpty()) {
            uid = UUID.randomUUID().toString()
            incrementModificationCount()
        }
        if (activeTimestamp == 0L) {
            activeTimestamp = Instant.now().toEpochMilli()
            incrementModificationCount()
        }
        // isUpgrade is true only when a different, non-empty version was stored; on a first run
        // lastVersion is null, so it stays false.
        if (lastVersion != "2023.1.1") {
            isUpgrade = !lastVersion.isNullOrEmpty()
            lastVersion = "2023.1.1"
            incrementModificationCount()
        }
    }

    fun initAStock(isVip: () -> Boolean) {
        codesFlow.value = snapshotCodes().toList()
        configFlow.value = snapshotConfig().apply {
            // Refresh stays on only when the VIP check passes and it was already enabled;
            // configState itself is not changed.
            enableRefresh = isVip() && enableRefresh
        }.copy()
    }

    fun incUsedCount() {
        // Kept as a decimal string and summed with BigInteger, so it cannot overflow; null counts
        // as 0.
        val count = BigInteger(usedCount ?: "0") + BigInteger.ONE
        usedCount = count.toString()
        incrementModificationCount()
    }

    override fun updateCodes(codes: List<AStockCode>) {
        codesState = codes.map { it.toCodeState() }.toMutableList()
        codesFlow.value = codes
    }

    override fun updateConfig(config: AStockConfig) {
        configState = config.toConfigState()
        configFlow.value = config
    }

    companion object {
        private val defaultCodes = listOf(
            AStockCode("上证指数", "000001", true),
            AStockCode("深证成指", "399001", false),
            AStockCode("创业板指", "399006", false)
        )
    }
}
