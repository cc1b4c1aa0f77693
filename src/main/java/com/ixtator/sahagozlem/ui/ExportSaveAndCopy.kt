/*
 * Exports the current workbook to an external document URI.
 */
package com.ixtator.sahagozlem.ui

import android.net.Uri

import com.ixtator.sahagozlem.excel.WorkbookDoc

/** Çalışma dosyasını [uri]'ye kopyalar; kaydedilmemiş değişiklik varsa önce kaydeder. */
fun exportSaveAndCopy(model: SahaViewModel, doc: WorkbookDoc, uri: Uri) {
    // Saving has to come before the copy, or the copied file would miss unsaved edits.
    if (model._state.value.dirty) model.store.save(doc)
    model.store.copyWorkFileTo(uri)
}
