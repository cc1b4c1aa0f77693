/*
 * Excel view (job 8) through the launcher activity: a tap on a Çalışma Sayfası answer cell opens
 * the cell dialog; Kaydet writes the typed text, Sil clears it and an option chip writes its option.
 */
package com.ixtator.sahagozlem.ui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixtator.sahagozlem.MainActivity
import com.ixtator.sahagozlem.YeniUygulama
import com.ixtator.sahagozlem.excel.Sayfa
import com.ixtator.sahagozlem.render.SheetView
import org.apache.poi.ss.util.CellReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class ExcelGorunumuTest {
    /**
     * Order 0 makes this the outer rule, so its setup runs before the order-1 rule launches
     * MainActivity, and its teardown runs after that rule finishes.
     */
    @get:Rule(order = 0) val yeni = YeniUygulama()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Polls for up to 20 s until a node whose whole text equals metin exists; unlike the Öneriler
     * test's helper, it does not match on a substring.
     */
    private fun bekle(metin: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(metin).fetchSemanticsNodes().isNotEmpty() }

    /** Drags the sheet until cell ([row], [col]) is in the middle, then taps it, as a finger does. */
    private fun dokun(row: Int, col: Int) {
        // A finger's taps are apart in time; two close ones would make a double tap (zoom).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Walking the view tree, reading the renderer and dispatching MotionEvents all run on the
        // UI thread.
        rule.runOnUiThread {
            // Depth-first search that returns the first SheetView under v, or null; the !! on the
            // next line fails the test when no sheet is shown.
            fun bul(v: View): SheetView? = v as? SheetView
                ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { bul(g.getChildAt(it)) } }
            val v = bul(rule.activity.window.decorView)!!
            val r = v.renderer!!
            val d = v.resources.displayMetrics.density
            // Reads a private float field of the SheetView by reflection, so the test breaks if
            // the field is renamed or changes type.
            fun alan(ad: String) = SheetView::class.java.getDeclaredField(ad).apply { isAccessible = true }.getFloat(v)
            // A function rather than a value because offX changes after the drag. Screen x is 38
            // dp plus the cell centre times scale minus offX; with d = 2, a column spanning
            // 100..200, scale 1.5 and offX 30, x = 76 + 225 − 30 = 271.
            fun x() = 38 * d + (r.colLeft(col) + r.colRight(col)) / 2 * alan("scale") - alan("offX")
            // The drag below moves only along x, so y is worked out once, with a 22 dp offset in
            // place of the 38 dp one.
            val y = 22 * d + (r.rowTop(row) + r.rowBottom(row)) / 2 * alan("scale") - alan("offY")
            val t = SystemClock.uptimeMillis()
            // Every event shares the down time t; dt sets each event's own time, so gaps between
            // events are in milliseconds after t.
            fun olay(dt: Long, tur: Int, x: Float) = v.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, tur, x, y, 0))
            // Shows how far the cell centre lies right of the view's middle; a cell at or left of
            // the middle gets no drag and is tapped where it is.
            val kay = x() - v.width / 2f
            if (kay > 0) {
                // A slow drag (the finger rests before lifting), so no fling follows.
                olay(0, MotionEvent.ACTION_DOWN, v.width - 10f)
                // The finger moves left by exactly kay from 10 px inside the right edge, so the
                // content follows and the cell centre ends near the middle.
                olay(50, MotionEvent.ACTION_MOVE, v.width - 10f - kay)
                olay(1000, MotionEvent.ACTION_UP, v.width - 10f - kay)
            }
            val x = x()
            // The tap must land right of the first 38 dp and above the bottom edge, or the touch
            // would miss the cell.
            assertTrue("hücre ekranda değil", x in 38 * d..v.width.toFloat() && y < v.height)
            // The tap begins 1 s after the drag's up and lasts 40 ms, so it reads as a separate
            // short tap.
            olay(2000, MotionEvent.ACTION_DOWN, x)
            olay(2040, MotionEvent.ACTION_UP, x)
        }
        // Lets Compose show the cell dialog before the caller looks for its nodes.
        rule.waitForIdle()
    }

    @Test fun hucreKaydetSilVeSecenek() {
        DalgaAyari.gecikmeMs = 0
        bekle("Şimdi değil")
        rule.onNodeWithText("Şimdi değil").performClick()
        rule.onNodeWithContentDescription("Fazlalıklar").performClick()
        rule.onNodeWithText("Excel görünümü").performClick()
        // The sheet tab may lie outside the visible area, so it is scrolled into view before the
        // click.
        rule.onNodeWithText(Sayfa.CALISMA).performScrollTo().performClick()
        val vm = rule.activity.vm
        // The first question of the first checklist group; its column is the cell the test taps.
        val soru = vm.read { it.checklist().first().items.first() }!!
        val secenek = soru.options.last()
        // Reads the same zero-based cell that dokun taps, so every assertion checks what the
        // dialog wrote.
        fun hucre() = vm.read { it.doc.text(Sayfa.CALISMA, 2, soru.col) }

        dokun(2, soru.col)
        // The dialog's title is the sheet name, "!", and the A1 reference. POI rows are
        // zero-based, so row 2, column 3 reads as D3.
        rule.onNodeWithText(Sayfa.CALISMA + "!" + CellReference(2, soru.col).formatAsString()).assertExists()
        // Replaces whatever the field holds, so earlier text in the cell cannot leak into the
        // saved value.
        rule.onNode(hasSetTextAction()).performTextReplacement("deneme 7")
        rule.onNodeWithText("Kaydet").performClick()
        assertEquals("deneme 7", hucre())

        // The dialog is opened again for each action, so each step starts from the cell's current
        // content.
        dokun(2, soru.col)
        rule.onNodeWithText("Sil").performClick()
        assertEquals("", hucre())

        dokun(2, soru.col)
        // An option chip writes its text as it stands, without a Kaydet press.
        rule.onNodeWithText(secenek).performClick()
        assertEquals(secenek, hucre())
    }
}
