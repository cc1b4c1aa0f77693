/*
 * A school's tabs through the launcher activity: a count typed in Bilgiler is stored as a number;
 * a checklist answer lands in Çalışma Sayfası, a second tap clears it and the only-empty filter
 * hides answered questions; tutanak fields, MEBBİS statuses and yeni durum values land in the A4
 * sheets and "Alanları temizle" clears them.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixtator.sahagozlem.MainActivity
import com.ixtator.sahagozlem.YeniUygulama
import com.ixtator.sahagozlem.excel.FieldKind
import com.ixtator.sahagozlem.excel.Sayfa
import com.ixtator.sahagozlem.excel.SahaRepository.Companion.COL_AD
import org.apache.poi.ss.usermodel.CellType
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SchoolDetailScreenTest {
    @get:Rule(order = 0) val yeni = YeniUygulama()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each use looks up the scrollable list again after the screen changes.
     */
    private val liste get() = rule.onNode(hasScrollToIndexAction())

    /** The node found nearest below the text [ust] (a field or option under its question). */
    private fun SemanticsNodeInteractionCollection.altinda(ust: String): SemanticsNodeInteraction {
        // onNodeWithText needs exactly one node with the heading text, or the lookup fails.
        val y = rule.onNodeWithText(ust).fetchSemanticsNode().boundsInRoot.top
        val n = fetchSemanticsNodes()
        // Picks the node whose top is the smallest of those strictly below the heading. With the
        // heading at 300 and nodes at 120, 340 and 500, it picks 340; minBy throws if none lies
        // below.
        return get(n.indices.filter { n[it].boundsInRoot.top > y }.minBy { n[it].boundsInRoot.top })
    }

    /**
     * Runs after both rules, so the activity and the workbook already exist.
     */
    @Before fun okuluAc() {
        rule.baslat()
        rule.okulYaz(2, COL_AD, FieldKind.TEXT, "Atatürk İlkokulu")
        rule.okulAc("Atatürk İlkokulu")
    }

    @Test fun countTypedInBilgilerIsStoredAsANumber() {
        // The field in column 11; its group names both the list key and the heading the field sits
        // under.
        val alan = rule.vm.read { r -> r.schoolFields().first { it.col == 11 } }!!
        liste.performScrollToKey("g${alan.group}")
        // Several fields can share the label, so the one under this group's heading is chosen.
        rule.onAllNodes(hasSetTextAction() and hasText(alan.label)).altinda("Çalışan sayısı – ${alan.group}").performTextInput("12")
        // NUMERIC as the cell type shows "12" was stored as a number rather than as text.
        val (tur, sayi) = rule.vm.read { r -> r.cellTypeOf(r.doc.sheet(Sayfa.OKUL), 2, 11) to r.schoolValue(2, 11) }!!
        assertEquals(CellType.NUMERIC, tur)
        assertEquals("12", sayi)
    }

    @Test fun checklistAnswerLandsClearsOnSecondTapAndOnlyEmptyHidesIt() {
        rule.onNodeWithText("Kontrol Listesi").performClick()
        val (ilk, ikinci) = rule.vm.read { r -> r.checklist().first().items.let { it[0] to it[1] } }!!
        // Tapping an option sets it; tapping the same option again clears the cell.
        rule.onAllNodesWithText(ilk.options[0]).altinda(ilk.label).performClick()
        assertEquals(ilk.options[0], rule.hucre(Sayfa.CALISMA, 2, ilk.col))
        rule.onAllNodesWithText(ilk.options[0]).altinda(ilk.label).performClick()
        assertEquals("", rule.hucre(Sayfa.CALISMA, 2, ilk.col))
        // Answers the first question with its second option, so the only-empty filter must hide it
        // while the unanswered second question stays.
        rule.onAllNodesWithText(ilk.options[1]).altinda(ilk.label).performClick()
        rule.onNodeWithText("soruyu göster", substring = true).performClick()
        rule.onNodeWithText(ilk.label).assertDoesNotExist()
        rule.onNodeWithText(ikinci.label).assertExists()
    }

    @Test fun tutanakValuesLandInTheA4SheetsAndClearFieldsEmptiesThem() {
        // School 3 is selected first, so the check after opening Tutanak shows the tab switched
        // the tutanak to the open school on row 2.
        rule.runOnIdle { rule.vm.edit { it.selectTutanakSchool(3) } }
        rule.onNodeWithText("Tutanak").performClick()
        rule.waitForIdle()
        assertEquals(rule.vm.read { it.school(2).no }, rule.vm.read { it.tutanakSchoolNo() })
        val (g, y) = rule.vm.read { r -> r.mebbis().first() to r.yeniDurum().first().items.first() }!!
        val m = g.items.first()
        // List keys follow the A1 reference of the target cell; "C3" is row 2, column 2 of A4 Ön,
        // where Tutanak No lands.
        liste.performScrollToKey("C3")
        rule.onNode(hasSetTextAction() and hasText("Tutanak No")).performTextInput("T-42")
        liste.performScrollToKey("m${m.row}")
        // Choosing status index 1 puts X in column 3; statuses map to columns 2..4 in order, and
        // the other two stay empty.
        rule.onAllNodesWithText(g.statuses[1]).altinda(m.label).performClick()
        liste.performScrollToKey("y${y.row}:${y.col}")
        rule.onAllNodesWithText(y.options[0]).altinda(y.label).performClick()
        assertEquals("T-42", rule.hucre(Sayfa.A4_ON, 2, 2))
        assertEquals(listOf("", "X", ""), (2..4).map { rule.hucre(Sayfa.A4_ON, m.row, it) })
        assertEquals(y.options[0], rule.hucre(Sayfa.A4_ARKA, y.row, y.col))

        liste.performScrollToKey("kart")
        rule.onNodeWithText("Alanları temizle").performClick()
        // The first click opens a confirmation; Temizle carries it out.
        rule.onNodeWithText("Temizle").performClick()
        assertEquals("", rule.hucre(Sayfa.A4_ON, 2, 2))
        assertEquals(listOf("", "", ""), (2..4).map { rule.hucre(Sayfa.A4_ON, m.row, it) })
        assertEquals("", rule.hucre(Sayfa.A4_ARKA, y.row, y.col))
        liste.performScrollToNode(hasText("Tutanak No"))
        // The field must no longer show the cleared number once scrolled back into view.
        rule.onNode(hasSetTextAction() and hasText("T-42")).assertDoesNotExist()
    }
}
