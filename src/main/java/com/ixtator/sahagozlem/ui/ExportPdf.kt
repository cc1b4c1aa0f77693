/*
 * Renders one school's tutanak sheets to a PDF in the share directory, named after the school.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.SahaRepository
import com.ixtator.sahagozlem.excel.Sayfa
import com.ixtator.sahagozlem.excel.WorkbookDoc
import com.ixtator.sahagozlem.render.PdfExporter

import java.io.File

import kotlin.jvm.internal.Ref

/**
 * Seçilen okulun tutanak sayfalarını PDF dosyasına aktarır.
 * [changed] okul seçiminin sonucunu alır.
 */
internal fun exportPdf(
    doc: WorkbookDoc,
    model: SahaViewModel,
    changed: Ref.BooleanRef,
    repository: SahaRepository,
    schoolRow: Int,
): File {
    // Locking doc until the sheets are drawn keeps the school selection, the name read and the
    // exported tutanak consistent for other users of the same document.
    synchronized(doc) {
        changed.element = repository.selectTutanakSchool(schoolRow)
        val okulAdi = repository.school(schoolRow).name
        // For example, "Ali Veli/Okul" becomes "Ali_VeliOkul". A blank name falls back to Okul, and
        // the slug is capped at 60 characters.
        val okulSlug = (okulAdi.ifBlank { "Okul" }).replace(Regex("[^\\p{L}\\p{N} _.-]"), "").trim()
            .replace(' ', '_').take(60)
        val out = File(model.store.shareDir(), "Tutanak_$okulSlug.pdf")
        out.outputStream().buffered().use { fos ->
            PdfExporter.export(doc, Sayfa.TUTANAK.filter { doc.hasSheet(it) }, fos)
        }
        return out
    }
}
