package com.ixtator.sahagozlem.ui

/** Düzenlenen tek hücre. raw = ham formül/değer; shown = görüntülenen biçimlenmiş değer. */
data class EditTarget(val sheet: String, val row: Int, val col: Int, val raw: String, val shown: String, val formula: Boolean, val locked: Boolean = false)
