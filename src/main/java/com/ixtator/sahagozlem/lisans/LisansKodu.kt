/*
 * Builds and checks signed license codes. The body is a version byte, 6 device bytes, two-byte
 * issue and expiry day counts and a length-prefixed UTF-8 name. It is signed with SHA256withECDSA,
 * and the DER signature is turned into a fixed 64-byte r||s block and appended to the body. The
 * result is Base32 text after an "SG1-" prefix, in dash-separated groups of five. dogrula reverses
 * these steps: it extracts the bytes, checks length and version, verifies the signature, then
 * checks the device and the expiry date.
 */
package com.ixtator.sahagozlem.lisans

import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.time.LocalDate

/**
 * Imzali lisans anahtarini olustur / ayristir / dogrula.
 *
 * Govde:
 *   [1 surum][6 cihaz][2 verilis-gunu][2 bitis-gunu][1 uzunluk][n ad]
 *   bitis-gun = 0xFFFF ise suresizdir.
 * Govdenin ardinda 64 baytlik ham ECDSA imzasi (r || s) gelir; imza govdenin
 * (cihaz + tarihler + ad) degistirilmesini engeller.
 */
object LisansKodu {

    const val AD_AZAMI_BAYT = 40
    private const val SURUM: Byte = 1
    private val TARIH_TABANI: LocalDate = LocalDate.of(2020, 1, 1)

    /**
     * Counts days from 2020-01-01, so 2020-01-31 gives 30; govde keeps only the low 16 bits of
     * this count, and 0xFFFF is reserved for "no expiry".
     */
    private fun gun(tarih: LocalDate): Int = (tarih.toEpochDay() - TARIH_TABANI.toEpochDay()).toInt()
    private fun tarih(gun: Int): LocalDate = TARIH_TABANI.plusDays(gun.toLong())

    private fun govde(lisans: Lisans): ByteArray {
        val cikti = ByteArrayOutputStream()
        cikti.write(SURUM.toInt())
        // The layout assumes exactly 6 device bytes, because dogrula reads the device from offsets
        // 1..6 and the issue day from offset 7.
        cikti.write(lisans.cihaz)
        val baslangic = gun(lisans.verilis)
        cikti.write(baslangic shr 8); cikti.write(baslangic and 0xFF)
        // A null expiry is stored as SURUMSUZ (0xFFFF), and dogrula turns it back into null.
        val bitis = lisans.bitis?.let { gun(it) } ?: SURUMSUZ
        cikti.write(bitis shr 8); cikti.write(bitis and 0xFF)
        // kisalt caps the name at 40 bytes, so its length always fits the single length byte
        // written next.
        val ad = kisalt(lisans.ad).toByteArray(Charsets.UTF_8)
        cikti.write(ad.size)
        cikti.write(ad)
        return cikti.toByteArray()
    }

    /**
     * Adi kirpip ic bosluklari teke indirir, ardindan UTF-8 karsiligi
     * AD_AZAMI_BAYT bayti gecmeyene dek sondan karakter atar.
     */
    fun kisalt(ad: String): String {
        // For example, "  Ali   Veli " becomes "Ali Veli"; the loop then removes one char at a
        // time from the end until the UTF-8 form is at most 40 bytes.
        var kisalan = ad.trim().replace(Regex("\\s+"), " ")
        while (kisalan.toByteArray(Charsets.UTF_8).size > AD_AZAMI_BAYT) {
            kisalan = kisalan.dropLast(1)
        }
        return kisalan
    }

    /** Gizli anahtarla imzalanmis lisans kodunu uretir. */
    fun uret(l: Lisans, gizli: PrivateKey): String {
        val yuk = govde(l)
        val sign = Signature.getInstance("SHA256withECDSA")
        sign.initSign(gizli)
        sign.update(yuk)
        val ham = derdenHam(sign.sign())
        // The signature goes after the body, so dogrula can split it off as the last 64 bytes.
        return "$ONEK-" + Base32.encode(yuk + ham).chunked(5).joinToString("-")
    }

    private const val ONEK = "SG1"
    private const val SURUMSUZ = 0xFFFF

    /**
     * Lisansi dogrular: bicim, imza, cihaz eslesmesi ve sure.
     */
    fun dogrula(metin: String, acik: PublicKey, cihaz: ByteArray, bugun: LocalDate): Dogrulama {
        val ham = ayikla(metin) ?: return Dogrulama.Hatali
        // The smallest valid code is 76 bytes: a 12-byte header, an empty name and a 64-byte
        // signature.
        if (ham.size < 1 + 6 + 2 + 2 + 1 + 64) return Dogrulama.Hatali
        if (ham[0] != SURUM) return Dogrulama.Hatali
        val yuk = ham.copyOfRange(0, ham.size - 64)
        val ksilen = yuk[11].toInt() and 0xFF
        // Byte 11 holds the name length, so the body must be exactly 12 + length bytes; any extra
        // or missing byte rejects the code.
        if (yuk.size != 12 + ksilen) return Dogrulama.Hatali
        val imza = hamdanDer(ham.copyOfRange(ham.size - 64, ham.size))
        // Any exception during verification, such as a malformed signature or an unusable key,
        // counts as an invalid code.
        val gecerli = try {
            val check = Signature.getInstance("SHA256withECDSA")
            check.initVerify(acik)
            check.update(yuk)
            check.verify(imza)
        } catch (_: Exception) {
            false
        }
        if (!gecerli) return Dogrulama.Hatali
        val lisansCihaz = yuk.copyOfRange(1, 7)
        val verilis = ((yuk[7].toInt() and 0xFF) shl 8) or (yuk[8].toInt() and 0xFF)
        val bitis0 = ((yuk[9].toInt() and 0xFF) shl 8) or (yuk[10].toInt() and 0xFF)
        val ad = String(yuk, 12, ksilen, Charsets.UTF_8)
        val lisans = Lisans(
            cihaz = lisansCihaz,
            verilis = tarih(verilis),
            bitis = if (bitis0 == SURUMSUZ) null else tarih(bitis0),
            ad = ad,
        )
        // The device and expiry are checked only after the signature passes, so BaskaCihaz and
        // SuresiDolmus are returned only for authentic codes.
        if (!lisansCihaz.contentEquals(cihaz)) return Dogrulama.BaskaCihaz
        return if (lisans.gecerliMi(bugun)) Dogrulama.Gecerli(lisans) else Dogrulama.SuresiDolmus(lisans)
    }

    /** Metindeki base32 kod karakterlerini alip binary'ye cevirir. */
    private fun ayikla(metin: String): ByteArray? {
        // The code may sit inside other text in any case: everything before "SG1" is skipped, and
        // dashes and whitespace are dropped. Other characters are ignored until the first Base32
        // char, and collection stops at the first one after that.
        val temiz = metin.uppercase()
        val pos = temiz.indexOf(ONEK)
        if (pos < 0) return null
        val temizle = StringBuilder()
        for (c in temiz.substring(pos + ONEK.length)) {
            when {
                Base32.gecerli(c) -> temizle.append(c)
                c == '-' || c.isWhitespace() -> {}
                temizle.isNotEmpty() -> break
            }
        }
        return Base32.decode(temizle.toString())
    }

    /** DER kodlu ECDSA imzasini 64 baytlik ham r || s bicimine cevirir. */
    private fun derdenHam(der: ByteArray): ByteArray {
        // p skips the SEQUENCE tag and length byte, plus any extra long-form length bytes, so it
        // lands on the first INTEGER.
        var p = 2
        if (der[1].toInt() and 0x80 != 0) p += der[1].toInt() and 0x7F

        // Siradaki INTEGER'i okur ve 32 bayta hizalar.
        fun oku(): ByteArray {
            require(der[p] == 0x02.toByte())
            val len = der[p + 1].toInt(); p += 2
            val ham = der.copyOfRange(p, p + len); p += len
            // The unsigned value loses its leading zeros but may gain a sign byte. A 33-byte
            // result keeps its last 32 bytes, and shorter ones are left-padded with zeros.
            val sonuc = BigInteger(1, ham).toByteArray()
            return when {
                sonuc.size == 32 -> sonuc
                sonuc.size > 32 -> sonuc.copyOfRange(sonuc.size - 32, sonuc.size)
                else -> ByteArray(32 - sonuc.size) + sonuc
            }
        }

        val r = oku()
        val s = oku()
        return r + s
    }

    /** 64 baytlik ham r || s imzasini DER SEQUENCE bicimine cevirir. */
    private fun hamdanDer(ham: ByteArray): ByteArray {
        fun tam(deger: ByteArray): ByteArray {
            // toByteArray adds a 0x00 sign byte when the top bit is set, as DER INTEGERs need, so
            // each part is at most 33 bytes and the short-form length bytes hold.
            val int = BigInteger(1, deger).toByteArray().let { if (it.isEmpty()) byteArrayOf(0) else it }
            return byteArrayOf(0x02, int.size.toByte()) + int
        }
        val govde = tam(ham.copyOfRange(0, 32)) + tam(ham.copyOfRange(32, 64))
        return byteArrayOf(0x30, govde.size.toByte()) + govde
    }
}
