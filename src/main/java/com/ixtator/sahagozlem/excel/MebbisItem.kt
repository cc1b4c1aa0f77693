package com.ixtator.sahagozlem.excel

/** MEBBİS için kategori satırı. */
data class MebbisItem(
    val row: Int,
    val label: String
)
