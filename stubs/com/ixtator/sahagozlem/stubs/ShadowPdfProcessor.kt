/*
 * Stand-in for the device's PDF engine under Robolectric (test only, never in the app): a
 * Robolectric shadow of android.graphics.pdf.PdfProcessor, to which PdfRenderer delegates on SDK 35
 * and which has no working native part in Robolectric 4.18.1. Apache PDFBox parses the file and
 * rasterizes each page into the caller's Bitmap, so the app's PdfRenderer code runs unchanged.
 * Registered with `shadows=` in robolectric.properties.
 */
package com.ixtator.sahagozlem.stubs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.PdfProcessor
import android.graphics.pdf.RenderParams
import android.os.ParcelFileDescriptor
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import java.io.FileInputStream

/** PdfRenderer's processor: PDFBox loads the document and draws the pages. */
@Implements(PdfProcessor::class)
class ShadowPdfProcessor {
    private var doc: PDDocument? = null

    @Implementation fun create(pfd: ParcelFileDescriptor, params: LoadParams?) {
        doc = Loader.loadPDF(FileInputStream(pfd.fileDescriptor).readBytes())
    }
    @Implementation fun getNumPages(): Int = doc!!.numberOfPages
    @Implementation fun getPageWidth(i: Int): Int = doc!!.getPage(i).mediaBox.width.toInt()
    @Implementation fun getPageHeight(i: Int): Int = doc!!.getPage(i).mediaBox.height.toInt()
    @Implementation fun retainPage(i: Int) {}
    @Implementation fun releasePage(i: Int) {}
    @Implementation fun ensurePdfDestroyed() { doc?.close(); doc = null }

    /** Draws over the bitmap's current pixels; a null matrix scales the page to the bitmap. */
    @Implementation fun renderPage(i: Int, bmp: Bitmap, clip: Rect?, m: Matrix?, p: RenderParams?, b: Boolean) {
        val (w, h) = bmp.width to bmp.height
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        img.setRGB(0, 0, w, h, IntArray(w * h).also { bmp.getPixels(it, 0, w, 0, 0, w, h) }, 0, w)
        val g = img.createGraphics()
        clip?.let { g.clipRect(it.left, it.top, it.width(), it.height()) }
        val v = FloatArray(9).also { (m ?: Matrix().apply { setScale(w / getPageWidth(i).toFloat(), h / getPageHeight(i).toFloat()) }).getValues(it) }
        g.transform(AffineTransform(v[0], v[3], v[1], v[4], v[2], v[5]))
        PDFRenderer(doc).renderPageToGraphics(i, g, 1f)
        g.dispose()
        bmp.setPixels(img.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h)
    }
}
