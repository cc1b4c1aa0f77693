/*
 * The start: a first run opens the template, the trial warning shows over the school list, and
 * "Şimdi değil" leaves the list. Also leaves target/ilk-ekran.png, the first screen for a person.
 */
package com.ixtator.sahagozlem

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasText
import com.ixtator.sahagozlem.excel.Sayfa
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BaslangicTest {
    @get:Rule(order = 0) val yeni = YeniUygulama()
    /**
     * Order 0 makes YeniUygulama wrap the compose rule, so its setup is done before MainActivity
     * launches.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun ilkCalistirmaSablonuAcarDenemeUyarisiVeOkulListesi() {
        // "Şimdi değil" appearing is the sign that startup has finished and the trial warning is
        // up.
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("Şimdi değil")).fetchSemanticsNodes().isNotEmpty() }
        val vm = rule.activity.vm
        assertTrue(Sayfa.GEREKLI.all { ad -> vm.doc!!.hasSheet(ad) })
        // The template provides 150 school rows and all of them are empty. A null from vm.read
        // fails both checks.
        assertEquals(150, vm.read { it.schools().size })
        assertTrue(vm.read { r -> r.schools().all { it.isEmpty } }!!)
        rule.onNodeWithText("Deneme Hakkınız Bitiyor").assertExists()
        // The screenshot is taken before "Şimdi değil" is pressed, so the image includes the
        // dialog.
        ekranKaydet()
        rule.onNodeWithText("Şimdi değil").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Şimdi değil")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Saha Gözetim").assertExists()
        // useUnmergedTree is needed to find the button's text node, because it is looked up in the
        // unmerged semantics tree.
        rule.onNodeWithText("Okul ekle", useUnmergedTree = true).assertExists()
    }

    /** Etkinliği ve üstündeki pencereyi tek resimde target/ilk-ekran.png olarak kaydeder. */
    private fun ekranKaydet() {
        val ana = ciz(rule.activity.window.decorView)
        // If a dialog is open, its window is drawn separately, the activity image is covered with
        // translucent black, and the dialog is drawn centred on top. For example, a 1080-wide
        // screen with a 900-wide dialog puts it at x = 90.
        ShadowDialog.getLatestDialog()?.window?.decorView?.let { d ->
            val pencere = ciz(d)
            Canvas(ana).apply {
                drawColor(0x80000000.toInt())
                drawBitmap(pencere, (ana.width - pencere.width) / 2f, (ana.height - pencere.height) / 2f, null)
            }
        }
        // PNG is lossless, so the quality value 100 has no effect. The relative path resolves
        // against the test's working directory.
        File("target/ilk-ekran.png").outputStream().use { ana.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * The bitmap takes the view's current size, and Bitmap.createBitmap throws if the width or
     * height is zero, so the view must already be laid out.
     */
    private fun ciz(v: View): Bitmap =
        Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
}
