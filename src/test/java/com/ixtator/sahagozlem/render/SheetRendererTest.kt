/*
 * Drawing rules the Excel view and the PDF tutanak rest on: "fit to page" keeps the page count
 * that fitHeight asks for, long text from a column left of the visible area still shows in it, and
 * a picture past the last filled cell widens the drawn range.
 */
package com.ixtator.sahagozlem.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import com.ixtator.sahagozlem.excel.WorkbookDoc
import java.io.ByteArrayOutputStream
import org.apache.pdfbox.Loader
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.xssf.usermodel.XSSFSheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies Bitmap, Canvas and Color, which the renderer draws with.
 */
@RunWith(RobolectricTestRunner::class)
class SheetRendererTest {
    /**
     * Round-trips the workbook through bytes, so WorkbookDoc.open runs on a saved file as it does
     * in the app.
     */
    private fun belge(kur: (XSSFWorkbook, XSSFSheet) -> Unit): WorkbookDoc {
        val wb = XSSFWorkbook()
        kur(wb, wb.createSheet("S"))
        val bayt = ByteArrayOutputStream().also { wb.write(it) }.toByteArray()
        return WorkbookDoc.open(bayt.inputStream())
    }

    /** Sayfayı clip ile 2× ölçekte beyaz bir bitmap'e çizer. */
    private fun ciz(r: SheetRenderer, clip: RectF): Bitmap {
        // The bitmap is twice the sheet's size, matching the 2× scale applied before drawing.
        val bmp = Bitmap.createBitmap((r.width * 2).toInt(), (r.height * 2).toInt(), Bitmap.Config.ARGB_8888)
        // The scale is applied before clipRect, so the clip rectangle is given in sheet units.
        Canvas(bmp).apply { drawColor(Color.WHITE); scale(2f, 2f); clipRect(clip); r.draw(this, clip, false) }
        return bmp
    }

    @Test fun sayfayaSigdirYukseklikteIstenenSayfaSayisiniKorur() {
        val doc = belge { _, s ->
            s.setColumnWidth(0, 90 * 256)
            for (i in 0 until 75) s.createRow(i).apply { heightInPoints = 15f }.createCell(0).setCellValue("Satır $i")
            s.fitToPage = true
            s.printSetup.fitWidth = 1
            // 75 rows of 15 points each, fitted to one page wide and two pages tall. The PDF must
            // have exactly two pages, neither shrunk to one nor spilling onto a third.
            s.printSetup.fitHeight = 2
        }
        val pdf = ByteArrayOutputStream().also { PdfExporter.export(doc, listOf("S"), it) }.toByteArray()
        // PDFBox reads the exported bytes back and counts the pages.
        assertEquals(2, Loader.loadPDF(pdf).use { it.numberOfPages })
    }

    @Test fun soldakiUzunMetinGorunenAlanaTasar() {
        val doc = belge { _, s ->
            s.createRow(0).createCell(0).setCellValue("Uzun bir açıklama metni sağdaki boş hücrelere taşar")
            // The number in D2 makes column 3 the last one, so B and C are inside the drawn range
            // and empty.
            s.createRow(1).createCell(3).setCellValue(1.0)
        }
        val r = SheetRenderer(doc, "S")
        val b = r.colLeft(1)
        // The clip starts at column B's left edge, so column A, where the text lives, is outside
        // the visible area.
        val bmp = ciz(r, RectF(b, 0f, r.width, r.height))
        // Counts pixels with a red channel below 128 across columns B–C of row 0 at 2× scale. More
        // than 20 such pixels means the overflowing text was drawn.
        val koyu = (b.toInt() * 2 until (r.colRight(2) * 2).toInt()).sumOf { x ->
            (0 until (r.rowBottom(0) * 2).toInt()).count { y -> Color.red(bmp.getPixel(x, y)) < 128 }
        }
        assertTrue("B1'e taşan metin çizilmedi", koyu > 20)
    }

    @Test fun sonHucreninOtesindekiResimCizilir() {
        val doc = belge { wb, s ->
            s.createRow(0).createCell(0).setCellValue("x")
            val png = ByteArrayOutputStream().also {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
            }.toByteArray()
            // The picture is anchored from column 2, row 3 to column 4, row 6, beyond A1, the only
            // filled cell.
            val capa = wb.creationHelper.createClientAnchor().apply { setCol1(2); setRow1(3); setCol2(4); setRow2(6) }
            s.createDrawingPatriarch().createPicture(capa, wb.addPicture(png, Workbook.PICTURE_TYPE_PNG))
        }
        val r = SheetRenderer(doc, "S")
        // The drawn range grows to the anchor's far corner, row 6 and column 4.
        assertEquals(6 to 4, r.lastRow to r.lastCol)
        val bmp = ciz(r, RectF(0f, 0f, r.width, r.height))
        // At 2× scale, the sum of the two left edges equals twice their midpoint, so x and y land
        // in the middle of the picture in bitmap pixels.
        val x = (r.colLeft(2) + r.colLeft(4)).toInt(); val y = (r.rowTop(3) + r.rowTop(6)).toInt()
        // The middle pixel of the picture must be pure red, the colour it was filled with.
        assertEquals(Color.RED, bmp.getPixel(x, y))
    }
}
