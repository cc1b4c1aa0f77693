/*
 * Guncelleme against the stand-in server (stubs/SunucuYerine.java): a published version no newer
 * than the installed one and an unreachable server give no update, and a download the server
 * refuses fails with the server's status.
 */
package com.ixtator.sahagozlem.data

import SunucuYerine
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ixtator.sahagozlem.SunucuKurali
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuncellemeDenetimTest {
    @get:Rule val sunucu = SunucuKurali(kod = 1, surum = "1.0")
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test fun yeniOlmayanVeUlasilamayanSurumGuncellemeVermez() {
        assertEquals(1L, Guncelleme.mevcutKod(ctx))
        assertNull(Guncelleme.denetle(ctx))
        assertTrue("/saha-gozetim/surum" in SunucuYerine.ISTEKLER)

        val adres = LisansYonetimi.SUNUCU
        System.setProperty("sahagozetim.sunucu", "http://localhost:1")
        assertNull(Guncelleme.denetle(ctx))

        val hata = assertThrows(IllegalStateException::class.java) {
            Guncelleme.indir(ctx, YeniSurum("9.9", 9, 10, "$adres/lisans")) {}
        }
        assertEquals("Sunucu yanıtı 404", hata.message)
    }
}
