/*
 * Extension that walks every sheet in Sayfa.TUTANAK row by row and reads each cell's text through
 * the document, discarding both results and errors.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.Sayfa
import com.ixtator.sahagozlem.excel.WorkbookDoc

/**
 * Tutanak sayfalarını tarar ve tüm hücre metinlerini önceden okur.
 *
 * Her sayfa belge üzerinde senkronize olarak gezilir. Oluşan hatalar çağıranı
 * etkilememeli — bu yüzden [runCatching] sarmalayıcısı.
 */
internal suspend fun SahaViewModel.warmUpDocument(doc: WorkbookDoc) {
    runCatching {
        // The lock is taken per sheet, so other code synchronizing on doc can run between sheets.
        for (s in Sayfa.TUTANAK) synchronized(doc) {
            if (!doc.hasSheet(s)) return@synchronized
            val sheet = doc.sheet(s)
            val last = sheet.lastRowNum
            // return@synchronized leaves only this sheet's block, and the loop continues.
            if (last < 0) return@synchronized
            for (i in 0..last) {
                val r = sheet.getRow(i) ?: continue
                // A negative lastCellNum becomes 0, which empties the range and skips the row.
                val lc = r.lastCellNum.coerceAtLeast(0)
                for (c in 0 until lc) doc.text(sheet, i, c)
            }
        }
    }
}
