/*
 * Holds a labelled header cell on a named sheet, editable only when flagged.
 */
package com.ixtator.sahagozlem.excel

import org.apache.poi.ss.util.CellReference

/** Bir sayfadaki başlık hücresi. */
data class HeaderLine(
    val sheet: String,
    val ref: String,
    val label: String,
    val editable: Boolean = false,
) {
    /**
     * Parses ref again on every read.
     */
    val cellRef: CellReference get() = CellReference(ref)
}
