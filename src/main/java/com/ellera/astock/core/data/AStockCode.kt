package com.ellera.astock.core.data

/** A code of the user's list; isSh picks Shanghai, else Shenzhen. */
data class AStockCode(
    val name: String = "",
    val code: String = "",
    val isSh: Boolean = false,
) : AStockRowData {

    companion object {
        val columns: List<AStockColumn<AStockCode, Any>> = listOf(
            AStockColumn("Name", 120) { it.name },
            AStockColumn("Code", 80, compare = { a, b -> a.code.compareTo(b.code) }) { it.code },
            AStockColumn("Market", 60) { if (it.isSh) "SH" else "SZ" },
        )
    }
}
