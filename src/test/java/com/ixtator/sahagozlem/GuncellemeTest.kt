/*
 * Job 13, update: the stand-in publishes a higher version code; the dialog shows its version and
 * size, "Sonra" keeps it from coming back, "Güncelle" without permission opens the permission
 * screen and with it downloads the served bytes and starts the installer.
 */
package com.ixtator.sahagozlem

import SunucuYerine
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class GuncellemeTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    private val sunucu = SunucuKurali(kod = 2, surum = "9.9")

    @get:Rule val zincir: RuleChain = RuleChain.outerRule(YeniUygulama()).around(sunucu).around(rule)

    private fun pencereAcik() = rule.onAllNodesWithText("Yeni sürüm: 9.9").fetchSemanticsNodes().isNotEmpty()

    @Test fun yeniSurumErtelenirIndirilirVeKurulur() {
        val app = rule.activity.application
        rule.waitUntil(15_000) { pencereAcik() }
        rule.onNodeWithText("Şimdi değil").performClick()
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        rule.onNodeWithText("(${"%.1f".format(sunucu.apk.length() / 1_048_576.0)} MB)", substring = true).assertExists()

        // Sonra: bir sonraki (altı saat sınırı kaldırılmış) denetimde gösterilmez.
        rule.onNodeWithText("Sonra").performClick()
        app.getSharedPreferences("guncelleme", 0).edit().remove("son_denetim").commit()
        rule.activityRule.scenario.recreate()
        rule.waitUntil(10_000) { SunucuYerine.ISTEKLER.count { it == "/saha-gozetim/surum" } == 2 }
        rule.waitForIdle()
        assertEquals(false, pencereAcik())

        // Elle denetim gösterir; izin yokken Güncelle izin ekranını açar.
        rule.activity.vm.guncellemeDenetle(zorla = true)
        rule.waitUntil(10_000) { pencereAcik() }
        rule.onNodeWithText("Güncelle").performClick()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        rule.onNodeWithText("Güncelle").performClick()
        rule.waitUntil(10_000) { !pencereAcik() }
        val niyet = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, niyet.action)
        assertEquals("application/vnd.android.package-archive", niyet.type)
        assertEquals("content://com.ixtator.sahagozlem.files/paylas/SahaGozetim-guncelleme.apk", niyet.dataString)
        assertArrayEquals(sunucu.apk.readBytes(), File(app.cacheDir, "paylas/SahaGozetim-guncelleme.apk").readBytes())
    }
}
