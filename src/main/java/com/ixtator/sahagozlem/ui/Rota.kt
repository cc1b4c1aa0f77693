/*
 * Holds route patterns for in-app navigation and builders that fill their placeholders; text
 * values are URI-encoded so slashes or ampersands in a path or sheet name cannot break the route.
 */
package com.ixtator.sahagozlem.ui

import android.net.Uri

/** Uygulama içi gezinme yolları. */
object Rota {
    const val OKULLAR = "okullar"
    const val OKUL = "okul/{row}?sekme={sekme}"
    const val ONERILER = "oneriler"
    const val AYARLAR = "ayarlar"
    const val AYAR = "ayarlar/{bolum}"
    const val EXCEL = "excel?sayfa={sayfa}"
    const val PDF = "pdf?yol={yol}&okul={okul}"

    fun ayar(id: String): String = "ayarlar/${Uri.encode(id)}"

    /**
     * Row and tab are plain integers, so they need no encoding.
     */
    fun okul(row: Int, sekme: Int = 0): String = "okul/$row?sekme=$sekme"

    /** Excel görünümü; [sayfa] açılacak sayfanın adı. */
    fun excel(sayfa: String = ""): String = "excel?sayfa=${Uri.encode(sayfa)}"

    /** PDF önizleme: diskteki dosyanın yolu ve ilgili okulun satırı. */
    fun pdf(path: String, row: Int): String =
        "pdf?yol=${Uri.encode(path)}&okul=$row"
}
