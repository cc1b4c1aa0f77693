/*
 * Job 11, settings: the trial warning's "Lisans Al" opens the licence section, a tutanak header line
 * edited in Ayarlar lands in A4 Arka, and "Uygulama hakkinda" opens the about dialog.
 */
package com.ixtator.sahagozlem

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class AyarlarTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The chain runs YeniUygulama first, then SunucuKurali with kod 1 and surum "1.0", and the
     * compose rule innermost. The activity therefore starts only after both outer rules have set
     * up, and it is torn down before them.
     */
    @get:Rule val zincir: RuleChain =
        RuleChain.outerRule(YeniUygulama()).around(SunucuKurali(kod = 1, surum = "1.0")).around(rule)

    /** Tıklar ve dalga gecikmesini (DalgaAyari) geçirir. */
    private fun tikla(metin: String, aciklama: Boolean = false) {
        (if (aciklama) rule.onNodeWithContentDescription(metin) else rule.onNodeWithText(metin)).performClick()
        // The Robolectric main looper is advanced 300 ms so that work posted with a delay after
        // the click runs. waitForIdle then lets Compose settle before the next lookup.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        rule.waitForIdle()
    }

    @Test fun basliktakiSatirA4ArkayaYazilirLisansVeHakkindaAcilir() {
        // The trial warning's "Lisans Al" may take time to appear after startup, so the test polls
        // for it for up to 15 s.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Lisans Al").fetchSemanticsNodes().isNotEmpty() }
        tikla("Lisans Al")
        rule.onNodeWithText("Deneme sürümü").assertExists()
        rule.onNodeWithText("Cihaz kodu: ${rule.activity.vm.lisansYonetimi.cihazKodu}").assertExists()
        tikla("Geri", aciklama = true)

        tikla("Ayarlar", aciklama = true)
        tikla("Tutanak başlığı")
        // hasText matches the editable field by its label text, and the field's content is
        // replaced with the header line.
        rule.onNode(hasSetTextAction() and hasText("2. satır (Kaymakamlık)")).performTextReplacement("ÇANKAYA KAYMAKAMLIĞI")
        // Apache POI rows and cells are zero-based, so row 1 and cell 3 are cell D2 of A4 Arka. It
        // is read straight from the in-memory workbook without saving.
        val d2 = rule.activity.vm.doc!!.workbook.getSheet("A4 Arka").getRow(1).getCell(3).stringCellValue
        assertEquals("ÇANKAYA KAYMAKAMLIĞI", d2)
        // The edit alone must mark the state dirty.
        assertEquals(true, rule.activity.vm.state.value.dirty)
        tikla("Geri", aciklama = true)

        // This runs after Geri has returned to the Ayarlar list.
        tikla("Uygulama hakkinda")
        rule.onNodeWithText("Saha Gözetim Pro").assertExists()
    }
}
