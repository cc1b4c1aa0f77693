/*
 * Extension that writes the given document straight to the view model's store.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.WorkbookDoc

/**
 * Bir belgeyi kalıcı depoya yazar.
 */
internal suspend fun SahaViewModel.saveDocument(doc: WorkbookDoc) {
    store.save(doc)
}
