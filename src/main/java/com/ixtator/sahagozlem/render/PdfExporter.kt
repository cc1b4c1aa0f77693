/*
 * Exports the chosen workbook sheets into one PDF, drawing with the same SheetRenderer as the
 * preview. For each sheet it reads the page orientation, margins and fit settings, then works out
 * one scale factor. It cuts the rendered height into bands that fit a page, aligned to row tops
 * where possible, and draws each band on its own A4 page. Page numbers continue across sheets, and
 * the PdfDocument is always closed, even when writing fails.
 */
package com.ixtator.sahagozlem.render

import android.graphics.Color
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import com.ixtator.sahagozlem.excel.WorkbookDoc
import java.io.OutputStream
import org.apache.poi.ss.usermodel.PageMargin
import org.apache.poi.ss.usermodel.Sheet

/**
 * Uygulamadaki onizlemeyle ayni ciziciyi (SheetRenderer) kullanarak sayfalari
 * A4 PDF sayfalarina boler ve bir PdfDocument'e yazar.
 */
object PdfExporter {
    private const val A4_W = 595f   // PostScript noktasi
    private const val A4_H = 842f
    /** PDF oraninin en fazla buyutulebilecegi deger. */
    private const val MAX_ORAN = 1.6f

    fun export(doc: WorkbookDoc, sheetNames: List<String>, out: OutputStream) {
        val pdf = PdfDocument()
        try {
            var pageNo = 1
            // The doc's monitor is held for all rendering, so other code that synchronizes on the
            // same doc waits until every sheet is drawn.
            synchronized(doc) {
                for (name in sheetNames) {
                    val r = SheetRenderer(doc, name)
                    val s = doc.sheet(name)
                    pageNo = drawSheet(pdf, r, s, pageNo)
                }
            }
            pdf.writeTo(out)
        } finally {
            pdf.close()
        }
    }

    private fun drawSheet(pdf: PdfDocument, r: SheetRenderer, s: Sheet, startPage: Int): Int {
        // Sayfa yonu ve kenar boslugu (inc -> PostScript noktasi; 1 inc = 72 pt).
        // Excel sayfa yapisi okunamiyorsa varsayilana dus - A4 dikey / 20pt.
        val landscape = runCatching { s.printSetup.landscape }.getOrDefault(false)
        val pageW = if (landscape) A4_H else A4_W
        val pageH = if (landscape) A4_W else A4_H
        // Excel margins are in inches, so 0.75 in becomes 54 pt; if reading a margin fails, it
        // falls back to 20 pt.
        fun margin(m: PageMargin): Float = runCatching { (s.getMargin(m) * 72).toFloat() }
            .getOrDefault(20f)
        val left = margin(PageMargin.LEFT)
        val right = margin(PageMargin.RIGHT)
        val top = margin(PageMargin.TOP)
        val bottom = margin(PageMargin.BOTTOM)
        val printW = pageW - left - right
        val printH = pageH - top - bottom

        val fitToPage = runCatching { s.fitToPage }.getOrDefault(false)
        val fitH = runCatching { s.printSetup.fitHeight.toInt() }.getOrDefault(1)
        val horizontallyCenter = runCatching { s.horizontallyCenter }.getOrDefault(false)

        // Olcek: normalde en fazla 1.0 (genislige sigmazsa kucult); "Sayfaya Sigdir"
        // (fitToPage) verildiyse genislige tam sigdir, fitHeight 0 degilse ve yukseklik
        // fitHeight sayfayi tasiyorsa yukseklige gore de kucult. Sonuc en fazla MAX_ORAN olur.
        val baseline = minOf(1.0f, printW / r.width)
        val fittedW = if (fitToPage) printW / r.width else baseline
        val oran = run {
            var hesap = fittedW
            // fitHeight 0 means no page-count limit on height, so only the width fit applies.
            if (fitToPage && fitH != 0 && r.height * hesap > printH * fitH) {
                hesap = minOf(hesap, printH * fitH / r.height)
            }
            minOf(hesap, MAX_ORAN)
        }

        // Bir sayfaya sigan yukseklikte sayfa bolumu kes; mumkunse bir satirin
        // ortasindan kesme. Her kesim o sayfanin kaynak Y araligi.
        val dilim = printH / oran
        val kesimler = ArrayList<Pair<Float, Float>>()
        var y0 = 0f
        // The 0.5 tolerance keeps a rounding remainder at the bottom from producing an almost
        // empty extra page.
        while (y0 < r.height - 0.5f) {
            var y1 = y0 + dilim
            if (y1 >= r.height) y1 = r.height
            else {
                // Kesimi satirin basina (rowTop) hizala; bu en az 1pt ilerlemiyorsa
                // hizalama yapma ki dongu ayni y0'da takilmasin.
                val satirTepe = r.rowTop(r.rowAt(y1))
                if (satirTepe > y0 + 1f) y1 = satirTepe
            }
            kesimler.add(y0 to y1)
            y0 = y1
        }

        var page = startPage
        for ((a, b) in kesimler) {
            // The page size is cut to whole points, 595×842 or 842×595.
            val pi = PdfDocument.PageInfo.Builder(pageW.toInt(), pageH.toInt(), page).create()
            page += 1
            val pg = pdf.startPage(pi)
            val c = pg.canvas
            c.drawColor(Color.WHITE)
            // "Sayfaya Sigdir" ya da Excel'in horizontallyCenter'i verildiyse sonucu
            // yazdirma alaninda yatayda ortala; aksi halde sol kenar boslugundan basla.
            val scaledTotalW = r.width * oran
            // Centering example: with printW 555 and a scaled width of 400, startX = 77.5 + 20 =
            // 97.5.
            val startX = if (fitToPage || horizontallyCenter) {
                (printW - scaledTotalW) / 2f + left
            } else {
                left
            }
            c.save()
            // The steps run in this order: move to the margin origin, scale, then shift up by a so
            // source y = a lands at the top margin. The clip is in source coordinates and hides
            // rows past b.
            c.translate(startX, top)
            c.scale(oran, oran)
            c.translate(0f, -a)
            val bandTam = RectF(0f, a, r.width, b)
            c.clipRect(bandTam)
            r.draw(c, bandTam, false)
            c.restore()
            pdf.finishPage(pg)
        }
        // This is the next free page number, which the following sheet uses as its startPage.
        return page
    }
}
