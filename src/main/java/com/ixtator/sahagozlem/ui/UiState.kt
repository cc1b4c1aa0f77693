/*
 * Immutable screen state snapshot; updates replace it through copy, as the save extension does
 * when clearing dirty.
 */
package com.ixtator.sahagozlem.ui

import android.net.Uri

data class UiState(
    val ready: Boolean = false,
    val busy: String? = null,
    val error: String? = null,
    val dirty: Boolean = false,
    val version: Long = 0,
    val message: String? = null,
    /** İçe aktarılmayı bekleyen, dışarıdan açılan dosya. */
    val pendingImport: Uri? = null,
    val pendingName: String? = null,
)
