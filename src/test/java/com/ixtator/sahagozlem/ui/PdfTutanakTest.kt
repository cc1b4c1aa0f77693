/*
 * PDF tutanak (job 7) through the launcher activity: "PDF oluştur" for a school with a name and an
 * answer writes A4 pages that are not blank, selects the school in A4 Ön C5, the preview shows the
 * pages, "Paylaş" hands the file to a chooser through the FileProvider and "Cihaza kaydet" copies it
 * to the picked place.
 */
package com.ixtator.sahagozlem.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.IntentCompat
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixtator.sahagozlem.MainActivity
import com.ixtator.sahagozlem.YeniUygulama
import com.ixtator.sahagozlem.excel.SahaRepository
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.PDFRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class PdfTutanakTest {
    @get:Rule(order = 0) val yeni = YeniUygulama()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waits up to 30 s and on a substring, because PDF creation and the preview take longer than
     * the other screens.
     */
    private fun bekle(metin: String) =
        rule.waitUntil(30_000) { rule.onAllNodesWithText(metin, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test fun pdfOlusturOnizleVePaylas() {
        DalgaAyari.gecikmeMs = 0
        bekle("Şimdi değil")
        rule.onNodeWithText("Şimdi değil").performClick()
        val vm = rule.activity.vm
        // Row 2 gets a name and its first checklist question the answer VAR, the content the
        // header needs for a non-blank tutanak.
        vm.edit { r ->
            r.setSchoolValue(2, r.schoolFields().first { it.col == SahaRepository.COL_AD }, "Deneme Okulu")
            r.setAnswer(2, r.checklist().first().items.first().col, "VAR")
        }
        rule.onNodeWithText("Deneme Okulu", substring = true).performClick()
        rule.onNodeWithText("Tutanak").performClick()
        // More than one node may read PDF oluştur, so the first is clicked.
        rule.onAllNodesWithText("PDF oluştur").onFirst().performClick()
        bekle("PDF önizleme")
        // The preview labels each page image "Sayfa n"; waiting for page 1 shows rendering has
        // started.
        rule.waitUntil(30_000) { rule.onAllNodesWithContentDescription("Sayfa 1").fetchSemanticsNodes().isNotEmpty() }

        // PDF oluştur also selects the school for the tutanak; 1 is the number the test expects
        // for the school on row 2.
        assertEquals(1, vm.read { it.tutanakSchoolNo() })
        // The file name is Tutanak_ followed by the school name, with spaces replaced by
        // underscores.
        val pdf = File(vm.store.shareDir(), "Tutanak_Deneme_Okulu.pdf")
        Loader.loadPDF(pdf).use { d ->
            assertEquals(d.numberOfPages, rule.onAllNodesWithContentDescription("Sayfa ", substring = true).fetchSemanticsNodes().size)
            for (i in 0 until d.numberOfPages) {
                val box = d.getPage(i).mediaBox
                // 595 × 842 points is A4 in PDF units of 1/72 inch.
                assertEquals(595f to 842f, box.width to box.height)
                val img = PDFRenderer(d).renderImage(i, 0.5f)
                // Renders at half scale, about 298 × 421 pixels, and counts pixels whose low byte,
                // the blue channel, is below 128. More than 500 such dark pixels means the page
                // holds content.
                val koyu = (0 until img.width).sumOf { x -> (0 until img.height).count { y -> img.getRGB(x, y) and 0xFF < 128 } }
                assertTrue("sayfa ${i + 1} boş", koyu > 500)
            }
        }

        rule.onNodeWithText("Paylaş").performClick()
        val secici = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, secici.action)
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        val gonder = IntentCompat.getParcelableExtra(secici, Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "application/pdf", gonder.action to gonder.type)
        val uri = IntentCompat.getParcelableExtra(gonder, Intent.EXTRA_STREAM, Uri::class.java)!!
        // The authority and the paylas path fix how the FileProvider maps shareDir to a content
        // URI.
        assertEquals("content://com.ixtator.sahagozlem.files/paylas/Tutanak_Deneme_Okulu.pdf", uri.toString())

        rule.onNodeWithText("Cihaza kaydet").performClick()
        val sec = shadowOf(rule.activity).nextStartedActivity
        // The document picker is offered the same file name as a suggested title.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT to "Tutanak_Deneme_Okulu.pdf", sec.action to sec.getStringExtra(Intent.EXTRA_TITLE))
        val hedef = File(rule.activity.cacheDir, "secilen.pdf")
        // Robolectric feeds the picker's result back as if a file in the cache were chosen; the
        // app then copies the PDF there.
        shadowOf(rule.activity).receiveResult(sec, Activity.RESULT_OK, Intent().setData(Uri.fromFile(hedef)))
        bekle("PDF cihaza kaydedildi")
        // A byte-for-byte match shows the saved copy is the shared file unchanged.
        assertTrue(pdf.readBytes().contentEquals(hedef.readBytes()))
    }
}
