package com.ixtator.sahagozlem.excel

/** Forma giden bir alan. */
data class FieldDef(
    val col: Int,
    val label: String,
    val kind: FieldKind,
    val group: String? = null,
)
