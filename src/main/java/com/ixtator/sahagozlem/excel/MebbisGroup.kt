package com.ixtator.sahagozlem.excel

/**
 * MEBBİS paneli için durum seçenekleri ile alt listedeki maddeler.
 */
data class MebbisGroup(
    val title: String,
    /** Durum seçenekleri. */
    val statuses: List<String>,
    val items: List<MebbisItem>,
)
