package com.ixtator.sahagozlem.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Uygulama içi güncelleme. Sunucu yayınladığı sürümü `/surum` adresindeki JSON ile
 * bildirir; yayınlanan sürüm yüklü olandan yeniyse APK indirilip sistem yükleyicisiyle
 * kurulur.
 *
 *   {"kod": 2, "surum": "1.1", "boyut": 12345678, "indir": "https://…/SahaGozetim.apk"}
 *
 * Denetim ağ hatalarında sessizce null döner.
 */
object Guncelleme {

    /** Yayınlanan APK'nın sürüm bilgisinin adresi (sunucu: [LisansYonetimi.SUNUCU]). */
    private val SURUM_ADRESI get() = "${LisansYonetimi.SUNUCU}/saha-gozetim/surum"

    /** Yüklü sürümün derleme numarası; okunamazsa Long.MAX_VALUE. */
    fun mevcutKod(ctx: Context): Long = runCatching {
        val pi = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        if (Build.VERSION.SDK_INT >= 28) pi.longVersionCode else @Suppress("DEPRECATION") pi.versionCode.toLong()
    }.getOrDefault(Long.MAX_VALUE)

    /** Yayınlanan sürüm yüklüden yeniyse bilgisini döndürür, değilse ya da erişilemezse null. */
    fun denetle(ctx: Context): YeniSurum? = runCatching {
        val baglanti = (URL(SURUM_ADRESI).openConnection() as HttpURLConnection).apply {
            connectTimeout = 8000
            readTimeout = 8000
        }
        try {
            if (baglanti.responseCode != 200) return null
            val govde = baglanti.inputStream.bufferedReader().use { it.readText() }
            val kod = alan(govde, "kod")?.toLongOrNull() ?: return null
            if (kod <= mevcutKod(ctx)) return null   // aynı ya da daha yeni sürüm yüklü
            YeniSurum(
                surum = alan(govde, "surum").orEmpty(),
                kod = kod,
                boyut = alan(govde, "boyut")?.toLongOrNull() ?: 0L,
                indir = alan(govde, "indir") ?: "${LisansYonetimi.SUNUCU}/saha-gozetim/indir",
            )
        } finally {
            baglanti.disconnect()
        }
    }.getOrNull()

    // Alanlar düz düzeyde aranır. Değer sayı ya da tırnaklı olabilir.
    private fun alan(json: String, ad: String): String? =
        Regex("\"$ad\"\\s*:\\s*\"?([^\",}]*)").find(json)?.groupValues?.get(1)

    /** Güncellemeyi önbelleğe indirir. İlerleme 0..1 olarak bildirilir, boyut bilinmiyorsa
     *  -1. İnen bayt sayısı beklenen boyutu tutmazsa hata verir. */
    fun indir(ctx: Context, y: YeniSurum, ilerleme: (Float) -> Unit): File {
        val dizin = File(ctx.cacheDir, "paylas").apply { mkdirs() }
        val dosya = File(dizin, "SahaGozetim-guncelleme.apk")
        val baglanti = (URL(y.indir).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 30_000
        }
        try {
            if (baglanti.responseCode != 200) error("Sunucu yanıtı ${baglanti.responseCode}")
            val toplam = baglanti.contentLengthLong.takeIf { it > 0 } ?: y.boyut
            var okunan = 0L
            baglanti.inputStream.use { giris ->
                dosya.outputStream().use { cikis ->
                    val tampon = ByteArray(64 * 1024)
                    while (true) {
                        val n = giris.read(tampon)
                        if (n < 0) break
                        cikis.write(tampon, 0, n)
                        okunan += n
                        ilerleme(if (toplam > 0) okunan.toFloat() / toplam else -1f)
                    }
                }
            }
            if (toplam > 0 && okunan != toplam) error("İndirme yarım kaldı")
            return dosya
        } finally {
            baglanti.disconnect()
        }
    }

    /** Uygulamanın paket yükleme izni olup olmadığı. */
    fun yuklemeIzniVar(ctx: Context): Boolean =
        ctx.packageManager.canRequestPackageInstalls()

    /** Bu uygulamanın "tanınmayan kaynağa izin ver" ekranı. */
    @Suppress("InlinedApi")
    fun izinEkraniniAc(ctx: Context) {
        runCatching {
            ctx.startActivity(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${ctx.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    /** Sistem yükleyicisini indirilen APK ile açar; dosya FileProvider üzerinden okuma
     *  izniyle paylaşılır. */
    fun kur(ctx: Context, dosya: File) {
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.files", dosya)
        val niyet = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        ctx.startActivity(niyet)
    }
}
