/*
 * SahaRepository's rules on the template workbook: answer counts and clearing one school, the
 * first empty row of a full list, input by field kind and the tutanak's school fields, the tutanak school
 * selection and the A4 Ön formulas that follow it, one MEBBİS mark per task, the öneri summary and
 * the checklist's section scan.
 */
package com.ixtator.sahagozlem.excel

import com.ixtator.sahagozlem.excel.SahaRepository.Companion.COL_AD
import com.ixtator.sahagozlem.excel.SahaRepository.Companion.COL_ILCE
import java.io.File
import org.apache.poi.ss.usermodel.CellType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * JUnit creates a new instance of this class for every test, so each test gets its own freshly
 * read copy of the template, and edits in one test never reach another.
 */
class SahaRepositoryTest {
    private val doc = File("src/main/assets/sablon.xlsm").inputStream().use { WorkbookDoc.open(it) }
    private val r = SahaRepository(doc)
    private val okul = doc.sheet(Sayfa.OKUL)
    /**
     * first throws NoSuchElementException if no field has that column, so tests only pass columns
     * that exist as fields.
     */
    private fun alan(col: Int) = r.schoolFields().first { it.col == col }

    @Test fun yanitSayimiTurkceBuyukHarfleBirlesirOkulSilmeYalnizSatiriniTemizler() {
        val sorular = r.checklist().flatMap { it.items }
        // Writes eksik, var, VAR and x to row 2. Upper-casing by Turkish rules turns eksik into
        // EKSİK with the dotted İ and merges both VARs, giving EKSİK 1, VAR 2 and X 1. Row 3's YOK
        // must not leak into row 2's counts.
        listOf("eksik", "var", "VAR", "x").forEachIndexed { i, v -> r.setAnswer(2, sorular[i].col, v) }
        r.setAnswer(3, sorular[0].col, "YOK")
        assertEquals(listOf("EKSİK" to 1, "VAR" to 2, "X" to 1), r.answerCounts(2).toList())
        assertEquals(4 to sorular.size, r.school(2).let { it.answered to it.total })

        r.setSchoolValue(2, alan(COL_AD), "Atatürk İlkokulu")
        // Clearing removes the name and every answer from row 2 only. The school number survives
        // and row 3 keeps its YOK.
        r.clearSchool(2)
        assertTrue(r.answerCounts(2).isEmpty() && r.school(2).isEmpty)
        assertEquals(1, r.school(2).no)
        assertEquals(mapOf("YOK" to 1), r.answerCounts(3))
    }

    @Test fun doluListedeBosSatirYokSilinenIlkSatirBulunur() {
        // Every row from FIRST_ROW to LAST_ROW gets a name, so a full list has no empty row.
        for (satir in SahaRepository.FIRST_ROW..SahaRepository.LAST_ROW) r.setSchoolValue(satir, alan(COL_AD), "Okul $satir")
        assertNull(r.firstEmptyRow())
        r.setSchoolValue(90, alan(COL_AD), "")
        r.clearSchool(40)
        // Both row 90, with a blanked name, and row 40, cleared, count as empty. The lowest row,
        // 40, wins.
        assertEquals(40, r.firstEmptyRow())
    }

    @Test fun bilgiGirdisiTureGoreYazilirTutanakAlanlariSiraliGelir() {
        // Grup adı boş başlıklı sütunlara taşınır.
        assertEquals(alan(11).group, alan(13).group)
        // A date typed as d.m.yyyy into column 18 is stored as a date cell and read back
        // zero-padded.
        r.setSchoolValue(2, alan(18), "5.3.2024")
        assertTrue(doc.isDateCell(doc.cell(okul, 2, 18)!!))
        assertEquals("05.03.2024", r.schoolValue(2, 18))
        r.setSchoolValue(2, alan(18), "gelecek hafta")
        r.setSchoolValue(2, alan(11), "on iki")
        // Text that does not parse as a date or number is stored as a string, even in the date
        // column.
        assertEquals(listOf(CellType.STRING, CellType.STRING), listOf(18, 11).map { r.cellTypeOf(okul, 2, it) })

        // The tutanak field list starts with the name, then the district, then column 4.
        assertEquals(listOf(COL_AD, COL_ILCE, 4), r.tutanakSchoolFields().take(3).map { it.col })
        // Etiketi silinen sütun alan listesinden de tutanaktan da düşer.
        doc.setString(okul, 1, 9, null)
        // The field list is rebuilt from the changed header only when refreshFields is called, so
        // it is called before checking.
        r.refreshFields()
        assertTrue(r.schoolFields().none { it.col == 9 } && r.tutanakSchoolFields().none { it.col == 9 })
    }

    @Test fun tutanakOkulSecimiDegisinceC5VeFormullerIzler() {
        r.setSchoolValue(5, alan(COL_AD), "Gazi Lisesi")
        // Returns true when the selection changes. A repeated call with the same row returns false
        // and changes nothing.
        assertTrue(r.selectTutanakSchool(5))
        assertEquals(r.school(5).no, r.tutanakSchoolNo())
        // A4 Ön's cell at row 5, column 2 follows the newly selected school's name.
        assertEquals("Gazi Lisesi", doc.text(Sayfa.A4_ON, 5, 2))
        assertFalse(r.selectTutanakSchool(5))
        // Numarası olmayan satırda satır - 1 kullanılır.
        doc.setString(okul, 9, 0, null)
        // With column 0 blanked on row 9, the number falls back to row minus 1, which gives 9 − 1
        // = 8.
        assertTrue(r.selectTutanakSchool(9))
        assertEquals(8 to 8, r.tutanakSchoolNo() to r.school(9).no)
    }

    @Test fun mebbisDurumuDegisinceTekXKalir() {
        val (g, h) = r.mebbis().first().items.take(2)
        // Status values 0, 1 and 2 map to A4 Ön columns 2, 3 and 4, and setting one clears the
        // other two. After g goes 0 then 2, only column 4 holds X, while h keeps its own status 1.
        r.setMebbisStatus(h.row, 1)
        r.setMebbisStatus(g.row, 0)
        r.setMebbisStatus(g.row, 2)
        assertEquals(listOf("", "", "X"), (2..4).map { doc.text(Sayfa.A4_ON, g.row, it) })
        assertEquals(2 to 1, r.mebbisStatus(g.row) to r.mebbisStatus(h.row))
    }

    @Test fun oneriOzetiYalnizIsaretliMaddelerSayfaSirasiyla() {
        val satirlar = r.oneriRows()
        // Items 0 and 3 of the non-section rows are not adjacent, so the test can check that the
        // summary keeps sheet order.
        val (a, b) = satirlar.filter { !it.isSection }.let { it[0] to it[3] }
        r.setOneri(b.row, true)
        // Marks a by writing a padded " X " straight into column 0, so the mark is recognised
        // without surrounding spaces.
        doc.setString(doc.sheet(Sayfa.ONERILER), a.row, 0, " X ")
        // A mark on a section row is ignored by the summary.
        r.setOneri(satirlar.first { it.isSection }.row, true)
        // a comes before b even though b was marked first, and each line is prefixed with "-".
        assertEquals("-${a.text}\n-${b.text}", r.oneriText())
    }

    @Test fun kontrolListesiBolumleriBuyukHarfBasliklaAyrilirIstatistikteDurur() {
        val calisma = doc.sheet(Sayfa.CALISMA)
        // Blanks every header label from column 2 up to lastCellNum, so only the labels written
        // next remain.
        for (c in 2 until calisma.getRow(1).lastCellNum) doc.setString(calisma, 1, c, null)
        listOf("Kapı kilitli mi", "YANGIN TÜPÜ\nVAR MI?", "BOŞ BÖLÜM", "BAKIM İŞLERİ", "Kazan bakımı", "istatistik", "Sonra")
            .forEachIndexed { i, ad -> doc.setString(calisma, 1, 2 + i, ad) }
        // A new repository is built so the checklist is scanned from the rewritten header.
        val bolumler = SahaRepository(doc).checklist()
        // Labels before any upper-case title fall into the Genel section. BOŞ BÖLÜM has no items
        // and is dropped. BAKIM İŞLERİ takes column 6, and scanning stops at istatistik, so Sonra
        // is never read.
        assertEquals(listOf("Genel" to listOf(2, 3), "BAKIM İŞLERİ" to listOf(6)), bolumler.map { s -> s.title to s.items.map { it.col } })
        // The line break inside a label becomes a single space.
        assertEquals("YANGIN TÜPÜ VAR MI?", bolumler[0].items[1].label)
        // Items in Genel get the VAR options and items under BAKIM get the bakım options.
        assertEquals(r.varOptions() to r.bakimOptions(), bolumler[0].items[0].options to bolumler[1].items[0].options)
    }
}
