package com.ixtator.sahagozlem.excel

/** Checklist öğesi. */
data class ChecklistItem(
    /** Öğenin sütunu. */
    val col: Int,
    /** Maddenin metni. */
    val label: String,
    /** Seçenek metinleri. */
    val options: List<String>
)
