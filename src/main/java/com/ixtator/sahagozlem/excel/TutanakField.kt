/*
 * Describes one fillable form cell by its reference, display label and kind.
 */
package com.ixtator.sahagozlem.excel

import org.apache.poi.ss.util.CellReference

/** Excel tutanağındaki tek bir doldurulacak alan. */
data class TutanakField(
    val ref: String,          // örn. "D7"
    val label: String,        // kullanıcıya gösterilecek etiket
    val kind: FieldKind
) {
    /**
     * Parsed anew from ref by Apache POI on every access.
     */
    val cellRef: CellReference get() = CellReference(ref)
}
