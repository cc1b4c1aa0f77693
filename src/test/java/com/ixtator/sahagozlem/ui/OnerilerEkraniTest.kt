/*
 * Öneriler (job 6) through the launcher activity: a mark, the search and only-marked filter, clearing
 * the marks and "Dışa aktar (indir)" to Downloads.
 */
package com.ixtator.sahagozlem.ui

import android.content.ContentUris
import android.provider.MediaStore
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixtator.sahagozlem.MainActivity
import com.ixtator.sahagozlem.YeniUygulama
import com.ixtator.sahagozlem.excel.Sayfa
import java.io.ByteArrayOutputStream
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class OnerilerEkraniTest {
    @get:Rule(order = 0) val yeni = YeniUygulama()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Matches on a substring, so the Downloads message counts even though the folder path follows
     * its fixed text.
     */
    private fun bekle(metin: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(metin, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test fun isaretAramaSuzmeTemizlemeVeIndirme() {
        DalgaAyari.gecikmeMs = 0
        bekle("Şimdi değil")
        rule.onNodeWithText("Şimdi değil").performClick()
        // Searched in the unmerged tree, where the label is a node of its own.
        rule.onNodeWithText("Okul ekle", useUnmergedTree = true).performClick()
        rule.onNodeWithText("Tutanak").performClick()
        // Seç can sit below the visible part of the Tutanak list, so the scrollable container is
        // scrolled until that node is shown.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Seç"))
        rule.onNodeWithText("Seç").performClick()
        bekle("Sadece işaretlenenleri göster")
        val vm = rule.activity.vm
        // Takes the first two rows that are not section headings; the destructuring fails if fewer
        // than two exist.
        val (a, b) = vm.read { r -> r.oneriRows().filter { !it.isSection } }!!
        // A row's mark is kept in column 0 of the Öneriler sheet, with "x" for marked and "" for
        // cleared.
        fun isaret(row: Int) = vm.read { it.doc.text(Sayfa.ONERILER, row, 0) }

        rule.onNodeWithText(a.text).performClick()
        assertEquals("x", isaret(a.row))
        rule.onNodeWithText("1 seçenek işaretli").assertExists()

        // Typing b's text minus its last character should leave b listed while hiding a.
        rule.onNode(hasSetTextAction()).performTextInput(b.text.dropLast(1))
        rule.onNodeWithText(a.text).assertDoesNotExist()
        rule.onNodeWithText(b.text).assertExists()
        rule.onNode(hasSetTextAction()).performTextClearance()
        // With the search cleared, the only-marked filter keeps a, which is marked, and hides b.
        rule.onNodeWithText("Sadece işaretlenenleri göster").performClick()
        rule.onNodeWithText(a.text).assertExists()
        rule.onNodeWithText(b.text).assertDoesNotExist()

        rule.onNodeWithContentDescription("Öneri işaretlerini temizle").performClick()
        assertEquals("", isaret(a.row))
        // Clearing removes the count label entirely rather than showing zero.
        rule.onNodeWithText("seçenek işaretli", substring = true).assertDoesNotExist()

        // The mark made now is unsaved, so the Downloads copy shows that export saves first.
        rule.onNodeWithText("Sadece işaretlenenleri göster").performClick()
        // With the filter off again, b is listed and this click marks it.
        rule.onNodeWithText(b.text).performClick()
        val indirilen = ByteArrayOutputStream()
        val cr = rule.activity.application.contentResolver
        // Robolectric hands this stream to writes on the Downloads row with id 1, which the
        // export's insert is expected to get, so the exported bytes collect in indirilen.
        shadowOf(cr).registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), indirilen)
        rule.onNodeWithContentDescription("Dışa aktar (indir)").performClick()
        bekle("İndirilenler klasörüne kaydedildi: Download/")
        XSSFWorkbook(indirilen.toByteArray().inputStream()).use { wb ->
            assertEquals("x", wb.getSheet(Sayfa.ONERILER).getRow(b.row).getCell(0).stringCellValue)
            // Dirty being false after export shows that the export saved the workbook.
            assertFalse(rule.activity.vm.state.value.dirty)
        }
    }
}
