/*
 * Produces a shareable .xlsm copy of the work file under a fixed name.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.WorkbookDoc

import java.io.File

/** Çalışma dosyasını paylaşım klasörüne kopyalar; kaydedilmemiş değişiklik varsa önce kaydeder. */
internal fun prepareXlsm(model: SahaViewModel, doc: WorkbookDoc): File {
    if (model._state.value.dirty) model.store.save(doc)
    val out = File(model.store.shareDir(), "Saha_Gozetim_Formu.xlsm")
    // overwrite = true replaces the previous share copy on every call.
    model.store.workFile.copyTo(out, overwrite = true)
    return out
}
