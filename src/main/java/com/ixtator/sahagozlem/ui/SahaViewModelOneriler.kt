/*
 * Extensions behind the Öneriler screen: toggling one suggestion mark, clearing all marks, and the
 * top bar's "Dışa aktar (indir)", which puts a copy of the saved workbook in the device's Downloads
 * folder without a picker (MediaStore on Android 10 and later, the public folder before that).
 */
package com.ixtator.sahagozlem.ui

import android.app.Application
import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.viewModelScope
import com.ixtator.sahagozlem.excel.WorkbookDoc
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Öneriler sayfasındaki [row] satırının işaretini tersine çevirir. */
fun SahaViewModel.oneriToggle(row: Int) {
    edit { it.setOneri(row, !it.isOneriMarked(row)) }
}

/** Bütün öneri işaretlerini temizler. */
fun SahaViewModel.oneriClearAll() {
    edit { it.clearOneriler() }
}

/**
 * Çalışma dosyasını seçici açmadan cihazın İndirilenler klasörüne kopyalar ve
 * nereye yazıldığını mesajla bildirir.
 */
fun SahaViewModel.exportNow() {
    val d = doc ?: return
    viewModelScope.launch {
        _state.update { it.copy(busy = "Dışa aktarılıyor…") }
        try {
            val yer = withContext(Dispatchers.IO) { indirilenlereKopyala(this@exportNow, d) }
            // The copy is taken from the saved file, so a successful export also clears dirty.
            _state.update { it.copy(busy = null, dirty = false, message = "İndirilenler klasörüne kaydedildi: $yer") }
        } catch (t: Throwable) {
            _state.update { it.copy(busy = null, message = "Dışa aktarılamadı: ${t.message}") }
        }
    }
}

/** Kaydedilmemiş değişiklik varsa önce kaydeder, sonra kopyalar; yazılan yeri döner. */
private fun indirilenlereKopyala(model: SahaViewModel, doc: WorkbookDoc): String {
    if (model._state.value.dirty) model.store.save(doc)
    val ad = "Saha_Gozetim_Formu.xlsm"
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // From Android 10 on, Downloads takes new files through MediaStore without a permission.
        val cr = model.getApplication<Application>().contentResolver
        val bilgi = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, ad)
            put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.ms-excel.sheet.macroEnabled.12")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }
        val uri = cr.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, bilgi)
            ?: error("İndirilenler klasörüne yazılamadı")
        cr.openOutputStream(uri)!!.use { out -> model.store.workFile.inputStream().use { it.copyTo(out) } }
        return "${Environment.DIRECTORY_DOWNLOADS}/$ad"
    }
    val hedef = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ad)
    hedef.parentFile?.mkdirs()
    model.store.workFile.copyTo(hedef, overwrite = true)
    return hedef.path
}
