/*
 * Extension that saves a document and clears the shared dirty flag only after the store write
 * returns without throwing.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.WorkbookDoc
import kotlinx.coroutines.flow.update

/**
 * Belgeyi kalıcı depoya yazar. Başarılı yazımda durumu temiz işaretler;
 * başarısız yazımda hata yutulur ve dirty bayrağı korunur.
 */
internal suspend fun SahaViewModel.saveIfDirtyDocument(doc: WorkbookDoc) {
    runCatching { store.save(doc) }.onSuccess { _state.update { it.copy(dirty = false) } }
}
