/*
 * Keeps the sheet names in one place: GEREKLI lists all five, and TUTANAK only the two A4 pages.
 */
package com.ixtator.sahagozlem.excel

/** Sayfa adları. */
object Sayfa {
    const val OKUL = "Okul Bilgileri"
    const val CALISMA = "Çalışma Sayfası"
    const val ONERILER = "Öneriler"
    const val A4_ON = "A4 Ön"
    const val A4_ARKA = "A4 Arka"

    /** Tutanak sayfaları. */
    val TUTANAK = listOf(A4_ON, A4_ARKA)

    /** Gerekli tüm sayfalar. */
    val GEREKLI = listOf(OKUL, CALISMA, ONERILER, A4_ON, A4_ARKA)
}
