package com.ixtator.sahagozlem.excel

/** Checklist bölümü; başlık ve madde grubu. */
data class ChecklistSection(
    /** Bölüm başlığı. */
    val title: String,
    val items: List<ChecklistItem>
)
