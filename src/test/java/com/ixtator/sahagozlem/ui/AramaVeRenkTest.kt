/*
 * Two small rules the screens rest on: the dialer gets a leading 0 for a bare ten-digit number and
 * keeps an international +, and answer colours match lower-case Turkish answers.
 */
package com.ixtator.sahagozlem.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AramaVeRenkTest {
    @Test fun onHaneliNumarayaSifirEklenirUluslararasiKalir() {
        val etkinlik = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun ara(tel: String): Intent {
            assertTrue(dialNumber(etkinlik, tel))
            return shadowOf(etkinlik).nextStartedActivity
        }
        assertEquals(Intent.ACTION_DIAL to Uri.parse("tel:05321234567"), ara("(532) 123 45 67").let { it.action to it.data })
        assertEquals(Uri.parse("tel:+905321234567"), ara("+90 532 123-45-67").data)
    }

    @Test fun cevapRengiTurkceKucukHarfleEslesir() {
        assertEquals(
            listOf(Yesil, Yesil, Kirmizi, Turuncu, Gri, Gri),
            listOf("var", "yapıldı", "güncel değil", "eksik", "", "belki").map { answerColor(it) },
        )
    }
}
