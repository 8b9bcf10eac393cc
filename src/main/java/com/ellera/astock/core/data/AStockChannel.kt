/*
 * Channels the data table can show: three fixed objects and Dynamic ones from remote config;
 * AStockCore matches channels by id when adding and toggling.
 */
package com.ellera.astock.core.data

sealed class AStockChannel {
    abstract val id: String

    object SelfSelected : AStockChannel() {
        override val id = "self_selected"
    }

    object TodayHot : AStockChannel() {
        override val id = "today_hot"
    }

    object LastHot : AStockChannel() {
        override val id = "last_hot"
    }

    /** A channel the remote A/B config delivers. */
    data class Dynamic(override val id: String, val title: String, val iconName: String?) : AStockChannel()
}
