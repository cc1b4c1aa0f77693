/*
 * Keeps the one work file (saha.xlsm) in the app's files dir: opens it, starting from the template
 * in assets on a first run; saves through a temporary file; imports a picked workbook only after
 * it opens with every required sheet; backs the current file up before an import or a reset; and
 * copies the work file out. Shared files go to cacheDir/paylas, the FileProvider's folder.
 */
package com.ixtator.sahagozlem.data

import android.content.Context
import android.net.Uri
import com.ixtator.sahagozlem.excel.Sayfa
import com.ixtator.sahagozlem.excel.WorkbookDoc
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Çalışma kitabının cihazdaki deposu: çalışma dosyası, şablon, yedekler ve paylaşım klasörü.
 */
class DocumentStore(private val app: Context) {

    /** Uygulamanın çalışma dosyası. */
    val workFile: File = File(app.filesDir, "saha.xlsm")

    /** Paylaşılan dosyaların klasörü (FileProvider: cacheDir/paylas). */
    fun shareDir(): File = File(app.cacheDir, "paylas").apply { mkdirs() }

    /** Çalışma dosyasını açar; ilk açılışta (dosya yoksa) şablondan başlar. */
    fun load(): WorkbookDoc {
        if (!workFile.exists()) yaz { o -> app.assets.open(SABLON).use { it.copyTo(o) } }
        return workFile.inputStream().use { WorkbookDoc.open(it) }
    }

    /** Belgeyi çalışma dosyasına yazar (belge kilidi altında, düzenlemeyle çakışmaz). */
    fun save(doc: WorkbookDoc) = yaz { synchronized(doc) { doc.write(it) } }

    /**
     * [uri]'deki kitabı açar; gerekli sayfaların hepsi varsa mevcut dosyayı bir kez yedekleyip
     * yerine koyar. Açılamayan ya da eksik sayfalı dosyada mevcut dosyaya dokunulmaz.
     */
    fun import(uri: Uri): WorkbookDoc {
        val bytes = app.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw IOException("Dosya okunamadı")
        val doc = WorkbookDoc.open(bytes.inputStream())
        for (ad in Sayfa.GEREKLI) doc.sheet(ad)
        yedekle()
        yaz { it.write(bytes) }
        return doc
    }

    /** Mevcut dosyayı yedekleyip boş şablonla yeniden başlar. */
    fun resetToTemplate(): WorkbookDoc {
        yedekle()
        workFile.delete()
        return load()
    }

    /** Çalışma dosyasını kullanıcının seçtiği [uri]'ye kopyalar. */
    fun copyWorkFileTo(uri: Uri) {
        val out = app.contentResolver.openOutputStream(uri, "wt") ?: throw IOException("Dosya yazılamadı")
        out.use { o -> workFile.inputStream().use { it.copyTo(o) } }
    }

    /** Önce geçici dosyaya yazar, sonra çalışma dosyasının yerine koyar: yarım dosya kalmaz. */
    private fun yaz(yazici: (OutputStream) -> Unit) {
        val gecici = File(workFile.path + ".tmp")
        try {
            gecici.outputStream().use(yazici)
        } catch (t: Throwable) {
            gecici.delete()
            throw t
        }
        if (!gecici.renameTo(workFile)) throw IOException("Dosya yazılamadı: ${workFile.name}")
    }

    /** Çalışma dosyasını filesDir/yedekler altına tarihli adla kopyalar (yedekler silinmez). */
    private fun yedekle() {
        if (!workFile.exists()) return
        val zaman = SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.ROOT).format(Date())
        workFile.copyTo(File(File(app.filesDir, "yedekler"), "saha-$zaman.xlsm"))
    }

    private companion object {
        /** assets içindeki boş şablon. */
        const val SABLON = "sablon.xlsm"
    }
}
