/*
 * The workbook store through the launcher activity and its view model: the first run opens the
 * template; save and auto-save on close; import (good file replaces and backs up, a file missing a
 * sheet is refused); reset to the template; export to a picked uri; the .xlsm copy for sharing.
 */
package com.ixtator.sahagozlem.data

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.ixtator.sahagozlem.MainActivity
import com.ixtator.sahagozlem.SunucuKurali
import com.ixtator.sahagozlem.YeniUygulama
import com.ixtator.sahagozlem.excel.SahaRepository
import com.ixtator.sahagozlem.excel.Sayfa
import com.ixtator.sahagozlem.excel.WorkbookDoc
import java.io.ByteArrayOutputStream
import java.io.File
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.poi.xssf.usermodel.XSSFWorkbookType
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Each test runs MainActivity under Robolectric through the view model's store, so workbook files
 * land in the test Application's filesDir and cacheDir, and every check reads them back from
 * there.
 */
@RunWith(AndroidJUnit4::class)
class DocumentStoreTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The chain runs its rules in this order. YeniUygulama clears the statics left by the previous
     * test, then SunucuKurali sets the server property, and only then does the compose rule start
     * the activity. Swapping the order would let the activity read an old Application or no server
     * address.
     */
    @get:Rule val zincir: RuleChain =
        RuleChain.outerRule(YeniUygulama()).around(SunucuKurali(kod = 1, surum = "1.0")).around(rule)

    /**
     * These are getters because the activity exists only after the chain has started. A property
     * initializer runs when the test class is constructed, which is too early.
     */
    private val vm get() = rule.activity.vm
    private val app get() = rule.activity.application
    /**
     * listFiles returns null while the backup folder does not exist yet, and orEmpty turns that
     * into an empty list. This lets a test assert that no backup was made.
     */
    private val yedekler get() = File(app.filesDir, "yedekler").listFiles().orEmpty().toList()

    /** Ana iş parçacığına dönen işleri (viewModelScope) de çalıştırarak bekler. */
    private fun bekle(kosul: () -> Boolean) = rule.waitUntil(30_000) { ShadowLooper.idleMainLooper(); kosul() }

    /** Kitap açılana kadar bekler ve deneme uyarısını kapatır. */
    private fun baslat() {
        bekle { vm.state.value.ready }
        rule.onNodeWithText("Şimdi değil").performClick()
        // Waits for the dismissed dialog to leave the composition, so later clicks and node
        // lookups do not hit it.
        rule.waitForIdle()
    }

    /**
     * Row 2 is the school row all these tests use. The name field is looked up by COL_AD among
     * schoolFields, not by its position in that list.
     */
    private fun okulAdiYaz(ad: String) =
        vm.edit { r -> r.setSchoolValue(2, r.schoolFields().first { it.col == SahaRepository.COL_AD }, ad) }

    /**
     * Parses the bytes into a fresh document, so the check sees what was written to disk, not the
     * view model's in-memory workbook.
     */
    private fun okulAdi(bytes: ByteArray) = SahaRepository(WorkbookDoc.open(bytes.inputStream())).school(2).name

    /** Şablonun 2. okul satırına [ad] yazılmış kopyası. */
    private fun kitap(ad: String): ByteArray {
        // Builds a separate workbook from the asset, unrelated to vm.doc, so an import visibly
        // changes the school name.
        val doc = app.assets.open("sablon.xlsm").use { WorkbookDoc.open(it) }
        val r = SahaRepository(doc)
        r.setSchoolValue(2, r.schoolFields().first { it.col == SahaRepository.COL_AD }, ad)
        return ByteArrayOutputStream().also { doc.write(it) }.toByteArray()
    }

    @Test fun ilkAcilisSablonuAcar() {
        bekle { vm.state.value.ready }
        // Once ready, the template has already been copied to the work file on disk.
        assertTrue(vm.store.workFile.exists())
        // The loaded workbook keeps the XLSM type rather than being treated as a plain xlsx.
        assertEquals(XSSFWorkbookType.XLSM, vm.doc!!.workbook.workbookType)
        assertTrue(Sayfa.GEREKLI.all { vm.doc!!.hasSheet(it) })
        vm.read { r ->
            assertEquals(150, r.schools().size)
            assertTrue(r.schools().all { it.isEmpty })
            assertTrue(r.checklist().size >= 3 && r.checklist().any { it.title.startsWith("BAKIM") })
            assertTrue(r.oneriRows().any { !it.isSection } && r.mebbis().isNotEmpty() && r.yeniDurum().isNotEmpty())
            // Checks that the header's first line holds the text "T.C." as it appears in the
            // template.
            assertEquals("T.C.", r.headerValue(r.headerLines.first()))
        }
    }

    @Test fun kaydedilenVeKapanirkenKaydedilenDegisiklikKalir() {
        baslat()
        okulAdiYaz("Atatürk İlkokulu")
        rule.onNodeWithContentDescription("Kaydet").performClick()
        // A cleared dirty flag is the signal that the save has finished.
        bekle { !vm.state.value.dirty }
        assertEquals("Atatürk İlkokulu", okulAdi(vm.store.workFile.readBytes()))
        okulAdiYaz("Fatih Ortaokulu")
        val dosya = vm.store.workFile
        // Moving the activity to CREATED makes it stop. The second name was never saved by hand,
        // so it reaches the file only through a save triggered by that stop.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        // runCatching lets the loop keep polling while the file is being written and cannot be
        // parsed yet.
        bekle { runCatching { okulAdi(dosya.readBytes()) }.getOrNull() == "Fatih Ortaokulu" }
        // A new DocumentStore loads from disk with no view model involved, so the change survives
        // beyond the current session.
        assertEquals("Fatih Ortaokulu", DocumentStore(app).load().let { SahaRepository(it).school(2).name })
    }

    @Test fun iceAktarmaBelgeyiDegistirirEskisiniYedekler() {
        baslat()
        // The bytes are captured before the import, so the single backup can be compared against
        // them.
        val eski = vm.store.workFile.readBytes()
        val uri = Uri.parse("content://belgeler/okullar.xlsm")
        shadowOf(app.contentResolver).registerInputStream(uri, kitap("Gazi Lisesi").inputStream())
        // Başka uygulamadan açılan dosya gibi: etkinlik onu içe aktarma onayına sunar.
        rule.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rule.activity, Intent(Intent.ACTION_VIEW, uri)) }
        // The confirmation must show the file name in quotes before the test confirms the import.
        rule.onNodeWithText("\"okullar.xlsm\"", substring = true).assertExists()
        rule.onNodeWithText("Bu dosyayı getir").performClick()
        bekle { vm.read { it.school(2).name } == "Gazi Lisesi" }
        assertEquals("Gazi Lisesi", okulAdi(vm.store.workFile.readBytes()))
        // Exactly one backup exists, and it holds the replaced work file byte for byte.
        assertArrayEquals(eski, yedekler.single().readBytes())
    }

    @Test fun eksikSayfaliDosyaReddedilirBelgeKalir() {
        baslat()
        val onceki = vm.doc
        val eski = vm.store.workFile.readBytes()
        // Creates every required sheet except ONERILER, so the only reason for refusal is the
        // missing Öneriler sheet.
        val eksik = XSSFWorkbook().apply { Sayfa.GEREKLI.minus(Sayfa.ONERILER).forEach { createSheet(it) } }
        val uri = Uri.parse("content://belgeler/eksik.xlsx")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayOutputStream().also { eksik.write(it) }.toByteArray().inputStream())
        // Calls import directly, with no confirmation dialog, so the refusal comes from the check
        // on the file itself.
        vm.import(uri)
        bekle { rule.onAllNodesWithText("\"Öneriler\" sayfası bulunamadı", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // assertSame shows the document object was not swapped. The next two checks show the work
        // file was left untouched and no backup was written.
        assertSame(onceki, vm.doc)
        assertArrayEquals(eski, vm.store.workFile.readBytes())
        assertTrue(yedekler.isEmpty())
    }

    @Test fun sablonaDonusEskiyiYedekler() {
        baslat()
        okulAdiYaz("Atatürk İlkokulu")
        // Saving first puts the name on disk, so the backup made by the reset must contain it.
        vm.save()
        bekle { !vm.state.value.dirty }
        vm.resetToTemplate()
        bekle { vm.state.value.busy == null && vm.read { it.school(2).isEmpty } == true }
        // After the reset, the work file's row 2 is as empty as the template's.
        assertEquals("", okulAdi(vm.store.workFile.readBytes()))
        assertEquals("Atatürk İlkokulu", okulAdi(yedekler.single().readBytes()))
    }

    @Test fun secilenAdreseDisaAktarir() {
        baslat()
        okulAdiYaz("Atatürk İlkokulu")
        val uri = Uri.parse("content://belgeler/saha.xlsm")
        val cikti = ByteArrayOutputStream()
        // Robolectric collects whatever is written to this uri into cikti.
        shadowOf(app.contentResolver).registerOutputStream(uri, cikti)
        vm.exportTo(uri)
        // Waiting for dirty to clear shows that exporting also saved the unsaved edit.
        bekle { vm.state.value.busy == null && !vm.state.value.dirty }
        // The exported bytes must equal the work file byte for byte, not come from a separate
        // write.
        assertArrayEquals(vm.store.workFile.readBytes(), cikti.toByteArray())
        assertEquals("Atatürk İlkokulu", okulAdi(cikti.toByteArray()))
    }

    @Test fun paylasimKopyasiKaydedilenKitaptir() {
        baslat()
        okulAdiYaz("Atatürk İlkokulu")
        var dosya: File? = null
        vm.prepareXlsm { dosya = it }
        bekle { dosya != null }
        // The share copy has a fixed name under cacheDir/paylas. That is the cache folder whose
        // FileProvider path table YeniUygulama clears.
        assertEquals(File(app.cacheDir, "paylas/Saha_Gozetim_Formu.xlsm"), dosya)
        assertEquals("Atatürk İlkokulu", okulAdi(dosya!!.readBytes()))
        assertArrayEquals(vm.store.workFile.readBytes(), dosya!!.readBytes())
        // The copy already carries the unsaved name, and the dirty flag is clear afterwards, so
        // preparing the copy also saved the edit.
        assertFalse(vm.state.value.dirty)
    }
}
