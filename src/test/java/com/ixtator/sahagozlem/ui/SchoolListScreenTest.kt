/*
 * The school list through the launcher activity: a school entered in the workbook shows and the
 * search narrows the list, "Okul ekle" opens the first empty row, and a long press calls the school
 * or deletes it.
 */
package com.ixtator.sahagozlem.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixtator.sahagozlem.MainActivity
import com.ixtator.sahagozlem.YeniUygulama
import com.ixtator.sahagozlem.excel.FieldKind
import com.ixtator.sahagozlem.excel.Sayfa
import com.ixtator.sahagozlem.excel.SahaRepository.Companion.COL_AD
import com.ixtator.sahagozlem.excel.SahaRepository.Companion.COL_ILCE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SchoolListScreenTest {
    @get:Rule(order = 0) val yeni = YeniUygulama()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun listShowsSchoolsAndSearchNarrowsThem() {
        rule.baslat()
        rule.okulYaz(2, COL_AD, FieldKind.TEXT, "Atatürk İlkokulu")
        rule.okulYaz(2, COL_ILCE, FieldKind.TEXT, "Çankaya")
        rule.okulYaz(3, COL_AD, FieldKind.TEXT, "Fatih Ortaokulu")
        rule.onNodeWithText("Fatih Ortaokulu", substring = true).assertExists()
        // Lower-case çankaya finds the district Çankaya, so the search matches the district field
        // and ignores case, Turkish Ç included.
        rule.onNode(hasSetTextAction()).performTextInput("çankaya")
        rule.onNodeWithText("Atatürk İlkokulu", substring = true).assertExists()
        rule.onNodeWithText("Fatih Ortaokulu", substring = true).assertDoesNotExist()
    }

    @Test fun addSchoolOpensFirstEmptyRowAndTheTypedNameLands() {
        rule.baslat()
        rule.okulYaz(2, COL_AD, FieldKind.TEXT, "Atatürk İlkokulu")
        // Row 2 is taken, so the first empty row is 3; the typed name is checked there.
        rule.onNodeWithText("Okul ekle", useUnmergedTree = true).performClick()
        // The name field is found by its label, read from the field definition rather than written
        // out.
        val etiket = rule.vm.read { r -> r.schoolFields().first { it.col == COL_AD }.label }!!
        rule.onNode(hasSetTextAction() and hasText(etiket)).performTextInput("Yeni Okul")
        assertEquals("Yeni Okul", rule.hucre(Sayfa.OKUL, 3, COL_AD))
    }

    @Test fun longPressDeleteEmptiesTheRow() {
        rule.baslat()
        rule.okulYaz(2, COL_AD, FieldKind.TEXT, "Atatürk İlkokulu")
        rule.onNodeWithText("Atatürk İlkokulu", substring = true).performTouchInput { longClick() }
        rule.onNodeWithText("Sil").performClick()
        // The first Sil comes from the long-press menu; the second confirms.
        rule.onNodeWithText("Sil").performClick() // the confirmation
        assertTrue(rule.vm.read { it.school(2).isEmpty }!!)
        rule.onNodeWithText("Atatürk İlkokulu", substring = true).assertDoesNotExist()
    }

    @Test fun longPressCallsTheSchoolAndATooShortNumberGetsAMessage() {
        rule.baslat()
        rule.okulYaz(2, COL_AD, FieldKind.TEXT, "Atatürk İlkokulu")
        // Column 7 holds the number Okulu ara dials, with spaces removed; the three-digit number
        // in column 6 is the one Müdürü ara finds too short.
        rule.okulYaz(2, 7, FieldKind.PHONE, "0312 123 45 67")
        rule.okulYaz(2, 6, FieldKind.PHONE, "112")
        val okul = rule.onNodeWithText("Atatürk İlkokulu", substring = true)
        okul.performTouchInput { longClick() }
        rule.onNodeWithText("Okulu ara").performClick()
        // The dial intent is read from the application's shadow, not the activity's.
        val arama = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, arama.action)
        assertEquals(Uri.parse("tel:03121234567"), arama.data)
        // The menu is opened again for the second call.
        okul.performTouchInput { longClick() }
        rule.onNodeWithText("Müdürü ara").performClick()
        rule.onNodeWithText("Telefon numarası yok ya da çok kısa").assertExists()
    }
}
