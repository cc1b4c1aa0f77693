/*
 * LisansYonetimi's rules on the device: trial days counted from the furthest day seen (turning the
 * clock back gains nothing), a wrong code is never stored, the stand-in id used when ANDROID_ID is
 * the known bad value stays the same, and a purchase mark older than the trial is not waited for.
 */
package com.ixtator.sahagozlem.data

import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.ixtator.sahagozlem.lisans.CihazKodu
import com.ixtator.sahagozlem.lisans.Dogrulama
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LisansYonetimiTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val prefs = ctx.getSharedPreferences("lisans", 0)
    private val bugun = LocalDate.now().toEpochDay()

    @Test fun denemeGunuSaatGeriAlinincaGeriGelmez() {
        val ly = LisansYonetimi(ctx)
        assertEquals(14L, ly.denemeKalanGun())
        prefs.edit().putLong("deneme_baslangic", bugun - 13).commit()
        assertEquals(1L to true, ly.denemeKalanGun() to ly.denemede())

        // Daha önce 5 gün ilerisi görülmüş: saat bugüne geri alınmış sayılır.
        prefs.edit().putLong("deneme_baslangic", bugun).putLong("en_ileri_gun", bugun + 5).commit()
        assertEquals(LocalDate.ofEpochDay(bugun + 5), ly.bugun())
        assertEquals(9L, ly.denemeKalanGun())
        assertEquals(bugun + 5, prefs.getLong("en_ileri_gun", 0))
    }

    @Test fun yanlisKodKaydedilmezDenemeSurer() {
        val ly = LisansYonetimi(ctx)
        assertEquals(Dogrulama.Hatali, ly.etkinlestir("SG1-ABCDE-FGHJK-MNPQR-STVWX-YZ012-34567"))
        assertFalse(prefs.contains("kod"))
        assertEquals(Dogrulama.Yok, ly.durum())
        assertTrue(ly.denemede())
    }

    @Test fun bozukAndroidIdYerineKaliciYedekKimlikKullanilir() {
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        val kod = LisansYonetimi(ctx).cihazKodu
        assertEquals(kod, LisansYonetimi(ctx).cihazKodu)
        assertNotEquals(CihazKodu.bicimle(CihazKodu.ozet("9774d56d682e549c")), kod)
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        assertEquals(CihazKodu.bicimle(CihazKodu.ozet("a1b2c3d4e5f60718")), LisansYonetimi(ctx).cihazKodu)
    }

    @Test fun eskiSatinAlmaIsaretiBeklenmez() {
        val ly = LisansYonetimi(ctx)
        prefs.edit().putLong("satin_alma", System.currentTimeMillis() - 15 * 86_400_000L).commit()
        assertFalse(ly.satinAlmaBekliyor())
        ly.satinAlmaBasladi()
        ly.satinAlmaBitti()
        assertFalse(ly.satinAlmaBekliyor())
    }
}
