package com.ixtator.sahagozlem.data

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import com.ixtator.sahagozlem.lisans.Anahtar
import com.ixtator.sahagozlem.lisans.CihazKodu
import com.ixtator.sahagozlem.lisans.Dogrulama
import com.ixtator.sahagozlem.lisans.LisansKodu
import java.net.HttpURLConnection
import java.net.URL
import java.security.PublicKey
import java.time.LocalDate
import java.util.UUID

/**
 * 14 günlük deneme ve cihaza bağlı çevrimdışı lisans yönetimi. Lisans kodu gömülü açık
 * anahtarla doğrulanır; kullanılan tarih görülen en ileri günden geri gitmez.
 */
class LisansYonetimi(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("lisans", Context.MODE_PRIVATE)

    /** Lisans doğrulamasında kullanılan gömülü açık anahtar. */
    private val acik: PublicKey = Anahtar.acik(
        "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEGVozRQBokv9wETeJdH7jvjTkXSNtCOkXWepqWPgqYO+R86SQzmOdwsr9D84le9jnZ3j1ZALDo1r5coq51kN0Dw==",
    )

    private val kimlik: String
    val cihazOzet: ByteArray
    val cihazKodu: String

    init {
        // ANDROID_ID yoksa ya da bilinen hatalı değerse kalıcı bir yedek kimlik kullanılır.
        kimlik = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeUnless { it.isBlank() || it == "9774d56d682e549c" }
            ?: prefs.getString("yedek_kimlik", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("yedek_kimlik", it).apply() }
        cihazOzet = CihazKodu.ozet(kimlik)
        cihazKodu = CihazKodu.bicimle(cihazOzet)
    }

    /** Görülen en ileri tarih; cihaz saati geri alınsa da geri gitmez. */
    fun bugun(): LocalDate {
        val simdi = LocalDate.now().toEpochDay()
        val enIleri = prefs.getLong("en_ileri_gun", 0L)
        if (simdi > enIleri) prefs.edit().putLong("en_ileri_gun", simdi).apply()
        return LocalDate.ofEpochDay(maxOf(simdi, enIleri))
    }

    /** Denemenin başladığı gün. İlk sorulduğunda bugün olarak kaydedilir, sonra değişmez. */
    fun denemeBaslangic(): LocalDate =
        prefs.getLong("deneme_baslangic", -1L)
            .takeIf { it >= 0 }
            ?.let(LocalDate::ofEpochDay)
            ?: bugun().also { prefs.edit().putLong("deneme_baslangic", it.toEpochDay()).apply() }

    /** Son deneme günü (başlangıç gününden 13 gün sonra; toplam 14 gün). */
    fun denemeBitis(): LocalDate = denemeBaslangic().plusDays((DENEME_GUN - 1).toLong())

    /** Kalan deneme günü, bugün dahil; sıfır ya da negatifse deneme bitmiştir. */
    fun denemeKalanGun(): Long = denemeBitis().toEpochDay() - bugun().toEpochDay() + 1

    /** Lisans yoksa ve deneme süresi bitmemişse denemedeyiz. */
    fun denemede(): Boolean = durum() is Dogrulama.Yok && denemeKalanGun() > 0

    /** Kayıtlı lisans kodunun doğrulama sonucu; kod yoksa Yok. */
    fun durum(): Dogrulama =
        prefs.getString("kod", null)
            ?.let { LisansKodu.dogrula(it, acik, cihazOzet, bugun()) }
            ?: Dogrulama.Yok

    /** Girilen metni doğrular; geçerliyse "SG1" ile başlayan kısmını kaydeder. */
    fun etkinlestir(metin: String): Dogrulama {
        val s = LisansKodu.dogrula(metin, acik, cihazOzet, bugun())
        if (s is Dogrulama.Gecerli) {
            val temiz = metin.substring(metin.uppercase().indexOf("SG1"))
            prefs.edit().putString("kod", temiz).apply()
        }
        return s
    }

    /** Cihaz kodunu taşıyan satın alma adresi. */
    fun satinAlmaAdresi(): String = "$SUNUCU/satin-al?cihaz=$cihazKodu"

    /** Satın almanın başladığını, zamanıyla birlikte işaretler. */
    fun satinAlmaBasladi() {
        prefs.edit().putLong("satin_alma", System.currentTimeMillis()).apply()
    }

    /** Satın alma işareti [DENEME_GUN] günden eskiyse beklenmez; süresiz geçerli bir
     *  lisans varsa da beklenecek bir şey kalmaz. */
    fun satinAlmaBekliyor(): Boolean {
        val basladi = prefs.getLong("satin_alma", 0L)
        if (basladi <= 0 || System.currentTimeMillis() - basladi > DENEME_GUN * 86_400_000L) return false
        return durum().let { it !is Dogrulama.Gecerli || it.lisans.bitis != null }
    }

    fun satinAlmaBitti() = prefs.edit().remove("satin_alma").apply()

    /** Sunucudan bu cihaz için lisans kodu çeker; kod yoksa ya da hata olursa null. */
    fun sunucudanKodAl(): String? = runCatching {
        val baglanti = (URL("$SUNUCU/lisans?cihaz=$cihazKodu").openConnection() as HttpURLConnection).apply {
            connectTimeout = 8000
            readTimeout = 8000
        }
        try {
            if (baglanti.responseCode != 200) return null
            val govde = baglanti.inputStream.bufferedReader().use { it.readText() }
            // Yanıtta geçen ilk lisans kodu alınır.
            Regex("SG1-[0-9A-Z-]+").find(govde)?.value
        } finally {
            baglanti.disconnect()
        }
    }.getOrNull()

    /** Cihaz kodunu ve verilmişse adı içeren lisans isteği metni. */
    fun istekMesaji(ad: String): String =
        "Saha Gözetim lisans isteği\nCihaz kodu: $cihazKodu" +
            if (ad.isNotBlank()) "\nAd: ${ad.trim()}" else ""

    companion object {
        /** Deneme süresi (gün). */
        const val DENEME_GUN = 14

        /** Lisans sunucusunun adresi; "sahagozetim.sunucu" sistem özelliğiyle değiştirilebilir. */
        val SUNUCU: String get() = System.getProperty("sahagozetim.sunucu", "https://sunucu.example")
    }
}
