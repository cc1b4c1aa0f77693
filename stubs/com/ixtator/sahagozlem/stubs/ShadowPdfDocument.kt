/*
 * Stand-in for the device's PDF engine under Robolectric (test only, never in the app): a
 * Robolectric shadow of android.graphics.pdf.PdfDocument that replaces just its natives, which
 * Robolectric 4.18.1 lacks. Each page is drawn into an ARGB_8888 Bitmap through a real (NATIVE
 * graphics) Canvas, and writeTo embeds the page images in a real PDF written by Apache PDFBox. The
 * app's own PDF code runs unchanged on top of it. Registered with `shadows=` in
 * robolectric.properties.
 */
package com.ixtator.sahagozlem.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.awt.image.BufferedImage
import java.io.OutputStream

/** PdfDocument (NATIVE graphics): pages are bitmaps; writeTo writes them as page images with PDFBox. */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<Bitmap>()

    @Implementation fun nativeCreateDocument(): Long = next++
    @Implementation fun nativeFinishPage(doc: Long) { pages += open.remove(doc)!! }
    @Implementation fun nativeClose(doc: Long) { pages.forEach(Bitmap::recycle); pages.clear() }
    @Implementation fun nativeWriteTo(doc: Long, out: OutputStream, chunk: ByteArray) = PDDocument().use { pdf ->
        for (b in pages) {
            val (w, h) = b.width to b.height
            val px = IntArray(w * h).also { b.getPixels(it, 0, w, 0, 0, w, h) }
            val img = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB).apply { setRGB(0, 0, w, h, px, 0, w) }
            val page = PDPage(PDRectangle(w.toFloat(), h.toFloat())).also(pdf::addPage)
            PDPageContentStream(pdf, page).use { it.drawImage(LosslessFactory.createFromImage(pdf, img), 0f, 0f, w.toFloat(), h.toFloat()) }
        }
        pdf.save(out)
    }

    companion object {
        private var next = 1L
        private val open = HashMap<Long, Bitmap>()

        /** The page's canvas is a raster canvas over a fresh bitmap, kept until finishPage. */
        @JvmStatic @Implementation fun nativeStartPage(doc: Long, w: Int, h: Int, l: Int, t: Int, r: Int, b: Int): Long {
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { open[doc] = it }
            return ReflectionHelpers.callStaticMethod(Canvas::class.java, "nInitRaster",
                ClassParameter.from(Long::class.javaPrimitiveType, bmp.nativeInstance))
        }
    }
}
