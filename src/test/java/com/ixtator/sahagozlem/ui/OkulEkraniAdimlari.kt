/*
 * Steps shared by the school screen tests: start the launcher activity past the trial warning,
 * write a school value into the workbook, open a school from the list, and read a cell back.
 */
package com.ixtator.sahagozlem.ui

import android.os.Looper
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ixtator.sahagozlem.MainActivity
import com.ixtator.sahagozlem.excel.FieldDef
import com.ixtator.sahagozlem.excel.FieldKind
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf
import java.time.Duration

typealias Kural = AndroidComposeTestRule<out TestRule, MainActivity>

val Kural.vm: SahaViewModel get() = activity.vm

/** Runs the clicks that wait for dalgadanSonra's delay. */
fun Kural.dalgaBekle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    waitForIdle()
}

/** Waits for the workbook and the trial warning, then closes the warning. */
fun Kural.baslat() {
    waitUntil(30_000) { onAllNodesWithText("Şimdi değil").fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText("Şimdi değil").performClick()
    dalgaBekle()
}

fun Kural.okulYaz(row: Int, col: Int, kind: FieldKind, value: String) =
    runOnIdle { vm.edit { it.setSchoolValue(row, FieldDef(col, "", kind), value) } }

fun Kural.okulAc(ad: String) {
    onNodeWithText(ad, substring = true).performClick()
    waitForIdle()
}

fun Kural.hucre(sayfa: String, row: Int, col: Int): String = vm.read { it.doc.text(sayfa, row, col) }!!
