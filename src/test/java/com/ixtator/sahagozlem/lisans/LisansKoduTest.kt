/*
 * Licence code rules that need no valid signature: every malformed, unsigned or falsely signed
 * code is Hatali (never BaskaCihaz, SuresiDolmus or Gecerli, whatever device or dates it claims),
 * the Base32 text form, the device code's form, the name cap and the inclusive expiry day.
 */
package com.ixtator.sahagozlem.lisans

import java.time.LocalDate
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LisansKoduTest {
    private val acik = Anahtar.acik(AcikAnahtar.BASE64)
    private val cihaz = CihazKodu.ozet("test-cihazi")
    private val bugun = LocalDate.of(2026, 6, 1)

    /** Gövde düzeninde (sürüm, cihaz, günler, ad) bayt dizisi; tarihler 2020-01-01'den gün. */
    private fun govde(surum: Int, verilis: Int, bitis: Int, ad: String): ByteArray {
        val a = ad.toByteArray()
        return byteArrayOf(surum.toByte()) + cihaz +
            byteArrayOf((verilis shr 8).toByte(), verilis.toByte(), (bitis shr 8).toByte(), bitis.toByte(), a.size.toByte()) + a
    }

    private fun kod(bayt: ByteArray) = "SG1-" + Base32.encode(bayt).chunked(5).joinToString("-")

    @Test fun bozukImzasizVeSahteImzaliKodHatalidir() {
        val suresiz = govde(1, 2000, 0xFFFF, "Okul A")
        // Süresi dolmuş, bu cihaza ait görünen ve imzası uydurma kod.
        val dolmus = kod(govde(1, 2000, 2100, "Okul A") + Random(3).nextBytes(64))
        val kodlar = listOf(
            "", "SG1", "ABCDE-" + kod(suresiz).drop(4), kod(suresiz), kod(suresiz + ByteArray(64) { -1 }), dolmus,
            "Kodunuz: " + kod(suresiz + Random(4).nextBytes(64)).lowercase() + " iyi günler",
        )
        for (k in kodlar) assertEquals(k, Dogrulama.Hatali, LisansKodu.dogrula(k, acik, cihaz, bugun))
        assertEquals(Dogrulama.Hatali, LisansKodu.dogrula(dolmus, acik, CihazKodu.ozet("baska"), bugun))
    }

    @Test fun base32GidisDonusuVeHataToleransi() {
        for (n in 0..13) {
            val veri = Random(n).nextBytes(n)
            assertArrayEquals(veri, Base32.decode(Base32.encode(veri)))
        }
        val birler = byteArrayOf(0x08, 0x42, 0x10, 0x84.toByte(), 0x21)
        assertEquals("11111111", Base32.encode(birler))
        assertArrayEquals(birler, Base32.decode("iLlIi1l1"))
        assertArrayEquals(Base32.decode("0000"), Base32.decode("oO0o"))
        assertNull(Base32.decode("ABCU"))
    }

    @Test fun cihazKoduIkiBesliGrupVeGeriCozulur() {
        val kod = CihazKodu.bicimle(cihaz)
        assertTrue(kod, Regex("[0-9A-HJKMNP-TV-Z]{5}-[0-9A-HJKMNP-TV-Z]{5}").matches(kod))
        assertArrayEquals(cihaz, CihazKodu.coz(" " + kod.lowercase().replace("-", " ") + " "))
        assertNull(CihazKodu.coz(kod.dropLast(1)))
        assertNull(CihazKodu.coz(kod + "7"))
    }

    @Test fun adKirkBaytaKisalirBitisGunuDahilGecerlidir() {
        assertEquals("Ali Veli Usta", LisansKodu.kisalt("  Ali   Veli \n Usta "))
        assertEquals("Ş".repeat(20), LisansKodu.kisalt("Ş".repeat(30)))

        val l = Lisans(cihaz, bugun.minusDays(30), bugun, "Okul A")
        assertTrue(l.gecerliMi(bugun))
        assertEquals(false, l.gecerliMi(bugun.plusDays(1)))
        assertEquals(5L, l.kalanGun(bugun.minusDays(5)))
        assertTrue(l.copy(bitis = null).gecerliMi(bugun.plusYears(50)))
    }
}
