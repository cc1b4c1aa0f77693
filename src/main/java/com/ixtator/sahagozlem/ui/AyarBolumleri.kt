/*
 * Holds the fixed, ordered list of Settings sections, each keyed by a string id constant, and
 * finds a section by that id.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lock

/** Ayarlar ekranındaki bölümler. */
object AyarBolumleri {
    const val TUTANAK_BASLIGI = "tutanak-basligi"
    const val LISANS = "lisans"

    val liste: List<AyarBolumu> = listOf(
        AyarBolumu(TUTANAK_BASLIGI, "Tutanak başlığı", "Kaymakamlık ve Müdürlük satırları", Icons.Default.Edit),
        AyarBolumu(LISANS, "Lisans", "Lisans sahibi, bitiş tarihi, cihaz kodu", Icons.Default.Lock),
    )

    /**
     * Returns the first section whose id matches, or null for an unknown id.
     */
    fun bul(id: String): AyarBolumu? = liste.firstOrNull { it.id == id }
}
