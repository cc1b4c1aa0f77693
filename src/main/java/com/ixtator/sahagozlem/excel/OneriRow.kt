package com.ixtator.sahagozlem.excel

/** Öneriler sayfasından tek satır; `isSection=true` ise bölüm başlığıdır. */
data class OneriRow(
    val row: Int,
    val text: String,
    val isSection: Boolean
)
