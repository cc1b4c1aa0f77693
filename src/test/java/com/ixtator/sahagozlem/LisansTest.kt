/*
 * Job 12, licence: with the stored trial start moved back past 14 days only the licence screen
 * shows; a wrong code gets its message, the request goes to the clipboard, the purchase opens the
 * stand-in's address and coming back fetches nothing from the refusing stand-in.
 */
package com.ixtator.sahagozlem

import SunucuYerine
import android.content.ClipboardManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixtator.sahagozlem.data.LisansYonetimi
import com.ixtator.sahagozlem.lisans.Dogrulama
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class LisansTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    // Deneme 14 gün önce başlamış: bugün kalan gün sıfır.
    private val sunucu = SunucuKurali(kod = 1, surum = "1.0") { ctx ->
        ctx.getSharedPreferences("lisans", 0).edit()
            .putLong("deneme_baslangic", LocalDate.now().toEpochDay() - LisansYonetimi.DENEME_GUN).commit()
    }

    /**
     * The chain puts sunucu, with its lambda that sets deneme_baslangic to today's epoch day minus
     * DENEME_GUN, outside the compose rule, between YeniUygulama and the activity.
     */
    @get:Rule val zincir: RuleChain = RuleChain.outerRule(YeniUygulama()).around(sunucu).around(rule)

    @Test fun denemeBitinceYalnizLisansEkraniVeSunucuKodVermez() {
        val vm = rule.activity.vm
        // The device code is read once and reused for the clipboard check, the purchase address
        // and the expected request path.
        val cihaz = vm.lisansYonetimi.cihazKodu
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Saha Gözetim — Lisans").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Bu telefonda lisans yok.").assertExists()
        // With no trial days left, the warning's "Şimdi değil" must be absent, so only the licence
        // screen can be used.
        rule.onNodeWithText("Şimdi değil").assertDoesNotExist()

        // performScrollTo is needed because the fields and buttons may lie below the visible part
        // of the screen. The entered code must be rejected with a message containing "Kod
        // geçersiz".
        rule.onNode(hasSetTextAction() and hasText("Gelen lisans kodu")).performScrollTo().performTextInput("SG1-ABCD-EFGH")
        rule.onNodeWithText("Doğrula ve etkinleştir").performScrollTo().performClick()
        rule.onNodeWithText("Kod geçersiz", substring = true).assertExists()

        rule.onNode(hasSetTextAction() and hasText("Ad / firma")).performScrollTo().performTextInput("Okul A")
        rule.onNodeWithText("İsteği kopyala").performScrollTo().performClick()
        // The copied request's first clip item must contain the device code line.
        val pano = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertTrue(pano.getItemAt(0).text.contains("Cihaz kodu: $cihaz"))

        rule.onNodeWithText("Satın almayı başlat").performScrollTo().performClick()
        // "Satın almayı başlat" must start an activity whose data is SUNUCU followed by /satin-al
        // with this device's code.
        assertEquals("${LisansYonetimi.SUNUCU}/satin-al?cihaz=$cihaz", shadowOf(rule.activity).nextStartedActivity.dataString)

        // Satın alma sayfasından dönüş: onResume kodu ister, sunucu vermez.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        // Dropping to STARTED and back to RESUMED runs onResume again, the same as returning from
        // the purchase page.
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        // This waits until the request log shows the licence request for this device, then lets
        // the UI settle.
        rule.waitUntil(10_000) { "/lisans?cihaz=$cihaz" in SunucuYerine.ISTEKLER }
        rule.waitForIdle()
        // After that request the licence stays Dogrulama.Yok, a purchase is still pending, and the
        // licence screen remains.
        assertEquals(Dogrulama.Yok, vm.lisans.value)
        assertTrue(vm.lisansYonetimi.satinAlmaBekliyor())
        rule.onNodeWithText("Saha Gözetim — Lisans").assertExists()
    }
}
