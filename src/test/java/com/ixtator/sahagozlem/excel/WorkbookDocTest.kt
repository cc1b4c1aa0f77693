/*
 * WorkbookDoc's free-form cell input (the Excel view's Kaydet/Sil): formula, date, Turkish number
 * and text branches; the number and date parsing rules behind it; and the LOOKUP fix that turns
 * range arithmetic into an array formula when a workbook is opened.
 */
package com.ixtator.sahagozlem.excel

import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class WorkbookDocTest {
    private val doc = File("src/main/assets/sablon.xlsm").inputStream().use { WorkbookDoc.open(it) }
    private val okul = doc.sheet(Sayfa.OKUL)

    private fun yaz(col: Int, girdi: String) = doc.setFromInput(okul, 2, col, girdi)
    private fun tur(col: Int) = doc.cell(okul, 2, col)?.cellType

    @Test fun serbestGirdiFormulTarihSayiVeMetinOlarakYazilir() {
        yaz(11, "12"); yaz(12, "=L3*2+1")
        assertEquals(true to "=L3*2+1", doc.isFormula(okul, 2, 12) to doc.rawText(okul, 2, 12))
        assertEquals("25", doc.text(okul, 2, 12))
        // Formül kendisine bağlı hücre değişince yeniden hesaplanır.
        yaz(11, "1.234,5")
        assertEquals(1234.5, doc.numberOrNull(okul, 2, 11)!!, 0.0)
        assertEquals("2470", doc.text(okul, 2, 12))

        // Tarih hücresine yazılan tarih tarih olarak kalır; tarih olmayan hücrede metindir.
        doc.setDate(okul, 2, 18, LocalDate.of(2025, 1, 1))
        yaz(18, "7.4.2025")
        assertTrue(doc.isDateCell(doc.cell(okul, 2, 18)!!))
        assertEquals("07.04.2025", doc.text(okul, 2, 18))
        yaz(13, "7.4.2025")
        assertEquals(CellType.STRING to "7.4.2025", tur(13) to doc.text(okul, 2, 13))

        // Yalnız "=" formül değildir; boş girdi hücreyi boşaltır.
        yaz(14, "=")
        assertEquals(CellType.STRING to "=", tur(14) to doc.text(okul, 2, 14))
        yaz(14, "   ")
        assertEquals(CellType.BLANK, tur(14))
    }

    @Test fun sayiVeTarihAyristirmaKurallari() {
        // Nokta binlik ayracıdır ancak üçlü gruplarla; virgül ve tek nokta ondalıktır.
        assertEquals(1234.0, WorkbookDoc.parseNumber("1.234")!!, 0.0)
        assertEquals(12.5, WorkbookDoc.parseNumber("12.5")!!, 0.0)
        assertEquals(1.234, WorkbookDoc.parseNumber(" 1,234 ")!!, 0.0)
        assertNull(WorkbookDoc.parseNumber("1234567890123456"))

        assertEquals(LocalDate.of(2024, 3, 5), WorkbookDoc.parseDate("5/3/2024"))
        assertEquals(LocalDate.of(2024, 3, 5), WorkbookDoc.parseDate("2024-3-5"))
        assertNull(WorkbookDoc.parseDate("31.02.2024"))
        assertNull(WorkbookDoc.parseDate("05.03.24"))
    }

    @Test fun aralikAritmetikliLookupDiziFormuluOlarakHesaplanir() {
        val wb = XSSFWorkbook()
        val s = wb.createSheet("S")
        listOf(1.0 to "ilk", 1.0 to "son", 0.0 to "boş").forEachIndexed { i, (a, b) ->
            s.createRow(i).apply { createCell(0).setCellValue(a); createCell(1).setCellValue(b) }
        }
        s.getRow(0).createCell(2).cellFormula = "LOOKUP(2,1/(\$A\$1:\$A\$3>0),\$B\$1:\$B\$3)"
        val bayt = ByteArrayOutputStream().also { wb.write(it) }.toByteArray()
        val acilan = WorkbookDoc.open(bayt.inputStream())
        val hucre = acilan.cell(acilan.sheet("S"), 0, 2)!!
        assertTrue(hucre.isPartOfArrayFormulaGroup)
        // Sıfıra bölünmeyen son satırın B değeri.
        assertEquals("son", acilan.text("S", 0, 2))
    }
}
