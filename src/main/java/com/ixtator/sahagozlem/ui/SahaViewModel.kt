/*
 * Holds the one active workbook with its repository, and publishes a UiState flow plus flows for
 * license status, an offered update and download progress. Every file, license and update job runs
 * in viewModelScope: the heavy step goes to IO or Default, and the state is updated afterwards on
 * the calling coroutine. A job sets busy before it starts and clears it when it ends. A successful
 * save or export clears dirty, and version goes up whenever the active document or its contents
 * change, so observers can redraw. Edits and reads lock on the document object, which keeps them
 * from overlapping.
 */
package com.ixtator.sahagozlem.ui

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ixtator.sahagozlem.data.DocumentStore
import com.ixtator.sahagozlem.data.Guncelleme
import com.ixtator.sahagozlem.data.LisansYonetimi
import com.ixtator.sahagozlem.data.YeniSurum
import com.ixtator.sahagozlem.excel.SahaRepository
import com.ixtator.sahagozlem.excel.WorkbookDoc
import com.ixtator.sahagozlem.lisans.Dogrulama
import java.io.File
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * Belgeyi açar, düzenlemeleri kirli işaretler; kaydetme, dışa aktarma, PDF,
 * lisans ve güncelleme işlerini yürütür.
 */
class SahaViewModel @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class) constructor(
    app: Application
) : AndroidViewModel(app) {

    /**
     * doc and repo are replaced together by attach; while doc is null, every file operation
     * returns without doing anything.
     */
    var doc: WorkbookDoc? = null
        private set
    var repo: SahaRepository? = null
        private set
    val store = DocumentStore(app)

    /** Anahtar ve satın alma işlemleri. */
    val lisansYonetimi = LisansYonetimi(app)

    /** Deneme uyarısının bu çalıştırmada gösterilip gösterilmediği. */
    var denemeUyarisiGosterildi = false

    /**
     * Seeded with the license status at construction; it is refreshed only by lisansEtkinlestir
     * and lisansYenile.
     */
    private val _lisans = MutableStateFlow(lisansYonetimi.durum())
    val lisans: StateFlow<Dogrulama> = _lisans

    internal val _yeniSurum = MutableStateFlow<YeniSurum?>(null)
    val yeniSurum: StateFlow<YeniSurum?> = _yeniSurum
    /** Güncelleme indirilirken ilerleme oranı (0f..1f); indirilmiyorsa null. */
    internal val _indirme = MutableStateFlow<Float?>(null)
    val indirme: StateFlow<Float?> = _indirme

    /**
     * All changes go through update, so coroutines that touch different fields at the same time do
     * not lose each other's writes.
     */
    internal val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    /**
     * Opening starts here, so doc and repo stay null until the first load succeeds.
     */
    init {
        load()
    }

    /** Anahtarı etkinleştirir ve lisans durumunu yeniden okur. */
    fun lisansEtkinlestir(metin: String): Dogrulama {
        // The status is reread from lisansYonetimi rather than derived from sonuc, while the
        // caller still receives the result for this particular key.
        val sonuc = lisansYonetimi.etkinlestir(metin)
        _lisans.value = lisansYonetimi.durum()
        return sonuc
    }

    /**
     * Lisans durumunu yeniden okur; bekleyen bir satın alma varsa lisans kodunu
     * arka planda almayı dener.
     */
    fun lisansYenile() {
        _lisans.value = lisansYonetimi.durum()
        if (lisansYonetimi.satinAlmaBekliyor()) {
            viewModelScope.launch {
                // The code is fetched on IO; a null result ends the coroutine silently and leaves
                // the purchase pending for the next refresh.
                val kod = withContext(Dispatchers.IO) { fetchLicenseCode(this@SahaViewModel) } ?: return@launch
                lisansKoduGeldi(kod)
            }
        }
    }

    /**
     * Yeni sürüm olup olmadığına bakar (en fazla altı saatte bir). [zorla] bu
     * süre sınırını atlar.
     */
    fun guncellemeDenetle(zorla: Boolean = false) {
        val app = getApplication<Application>()
        val prefs = app.getSharedPreferences("guncelleme", Context.MODE_PRIVATE)
        val şimdi = System.currentTimeMillis()
        // Unless zorla is set, a check less than 21,600,000 ms after the last one is skipped, so a
        // check at 10:00 blocks until 16:00. The timestamp is stored before the network call, so a
        // failed check also counts.
        if (!zorla && şimdi - prefs.getLong("son_denetim", 0) < 6 * 60 * 60 * 1000L) return
        prefs.edit().putLong("son_denetim", şimdi).apply()
        viewModelScope.launch {
            try {
                // Guncelleme.denetle compares the published code with the installed one; a null
                // result there means nothing newer exists.
                val surum = withContext(Dispatchers.IO) { Guncelleme.denetle(app) }
                when {
                    surum == null -> {
                        _yeniSurum.value = null
                        // Only a forced check reports "up to date"; automatic checks stay silent.
                        if (zorla) message("Yeni bir güncelleme yok; sürümünüz güncel.")
                    }
                    // Ertelenen sürüm, elle denetlenmedikçe yeniden gösterilmez.
                    !zorla && prefs.getLong("ertelenen_kod", -1) == surum.kod ->
                        _yeniSurum.value = null
                    else -> _yeniSurum.value = surum
                }
            } catch (_: Throwable) {
                // İnternet yoksa güncelleme denetlenemez; uygulamayı etkilemez.
                if (zorla) message("Güncelleme denetlenemedi. İnternet bağlantınızı kontrol edip tekrar deneyin.")
            }
        }
    }

    /** Afişten "Daha sonra": bu sürüm bir daha sorulmasın. */
    fun guncellemeErtele() {
        // The offered code is stored under ertelenen_kod, which guncellemeDenetle compares
        // against. The banner is cleared even when nothing was offered.
        val surum = _yeniSurum.value
        if (surum != null) {
            getApplication<Application>()
                .getSharedPreferences("guncelleme", Context.MODE_PRIVATE)
                .edit().putLong("ertelenen_kod", surum.kod).apply()
        }
        _yeniSurum.value = null
    }

    /** İndirir ve yükleme ekranını açar. Yükleyicinin iznine açıklamayla girilir. */
    fun guncellemeYukle() {
        val surum = _yeniSurum.value ?: return
        val app = getApplication<Application>()
        // Without install permission the settings screen is opened and nothing is downloaded; the
        // user must tap update again afterwards.
        if (!Guncelleme.yuklemeIzniVar(app)) {
            message("Güncellemeyi yükleyebilmek için \"Bu kaynaktan izin ver\"i açıp geri dönün, sonra tekrar Güncelle'ye dokunun.")
            Guncelleme.izinEkraniniAc(app)
            return
        }
        // A non-null progress means a download is already running, so a repeat tap is ignored.
        // This check comes after the permission check, so the permission prompt can still appear.
        if (_indirme.value != null) return
        // Unsaved edits are written in the background before the download starts. saveIfDirty does
        // nothing while busy is set.
        saveIfDirty()
        // Setting 0f before the launch marks the download as active at once, so repeat calls hit
        // the guard above.
        _indirme.value = 0f
        viewModelScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    // Progress arrives as a fraction; 5 of 20 bytes shows 0.25.
                    Guncelleme.indir(app, surum) { oran -> _indirme.value = oran }
                }
            }.onSuccess { dosya ->
                _indirme.value = null
                // The banner is cleared once the file is in hand, even if opening the installer
                // then fails.
                _yeniSurum.value = null
                runCatching { Guncelleme.kur(app, dosya) }
                    .onFailure { message("Yükleme ekranı açılamadı") }
            }.onFailure {
                // Progress is reset on failure so the download can be retried.
                _indirme.value = null
                message("Güncelleme indirilemedi: ${it.message ?: "internet bağlantısını kontrol edin"}")
            }
        }
    }

    /** Satın alma sayfasını açmadan önce. Adresi arayüze döner. */
    fun satinAlmaBaslat(): String {
        // The purchase is marked as started before the address is returned, so a later
        // lisansYenile sees it as pending and tries to fetch the code.
        lisansYonetimi.satinAlmaBasladi()
        return lisansYonetimi.satinAlmaAdresi()
    }

    /**
     * Başarılı ödemeden gelen kodu etkinleştirir. Kod geçerliyse bekleyen satın
     * alma bitirilir; değilse ve etkin bir lisans yoksa nedeni bildirilir.
     */
    fun lisansKoduGeldi(kod: String) {
        // lisansEtkinlestir has already refreshed _lisans when the check below runs, so that check
        // sees the state after this attempt.
        when (val sonuc = lisansEtkinlestir(kod)) {
            is Dogrulama.Gecerli -> {
                lisansYonetimi.satinAlmaBitti()
                message("Lisans etkinleştirildi, teşekkürler!")
            }
            else -> {
                // Geçerli bir lisans zaten varsa hata gösterilmez.
                if (_lisans.value !is Dogrulama.Gecerli) {
                    message(dogrulamaMesaji(sonuc))
                }
            }
        }
    }

    private fun load() {
        viewModelScope.launch {
            // Any earlier error is cleared. On failure ready stays false and error carries the
            // exception message.
            _state.update { it.copy(busy = "Excel dosyası açılıyor…", error = null) }
            try {
                val opened = withContext(Dispatchers.IO) { loadWorkbook(this@SahaViewModel) }
                // attach sets doc and repo before warm-up begins, and warm-up then runs on Default
                // apart from this coroutine.
                attach(opened, dirty = false)
                warmUp(opened)
            } catch (t: Throwable) {
                _state.update { it.copy(busy = null, error = "Excel dosyası açılamadı: ${t.message}") }
            }
        }
    }

    /** Açılan belge için ısınma işini arka planda çalıştırır. */
    private fun warmUp(doc: WorkbookDoc) {
        // The document is passed in rather than read from the field, so this work stays on that
        // document even if an import replaces it.
        viewModelScope.launch(Dispatchers.Default) { warmUpDocument(doc) }
    }

    /** Açılan belgeyi etkin yapar ve durumu hazır işaretler; sürüm bir artar. */
    private fun attach(opened: WorkbookDoc, dirty: Boolean) {
        // The fields are set before the state update, so an observer that sees ready = true finds
        // repo non-null.
        doc = opened
        repo = SahaRepository(opened)
        // Version goes from 3 to 4 after an import, for example, so screens keyed on version
        // reload even when dirty does not change.
        _state.update { it.copy(ready = true, busy = null, dirty = dirty, version = it.version + 1) }
    }

    /**
     * Belgeyi belgenin kendi kilidi altında günceller; durumu kirli işaretler ve
     * sürümü artırır.
     */
    fun edit(block: (SahaRepository) -> Unit) {
        val r = repo ?: return
        val d = doc ?: return
        // The block runs while holding the document's monitor, the same lock read uses. The state
        // update happens after the lock is released, and calls made before a document opens are
        // dropped.
        synchronized(d) { block(r) }
        _state.update { it.copy(dirty = true, version = it.version + 1) }
    }

    /**
     * Belgeyi okur. Okunan belgenin kaydedilmesine gerek yoktur, yani kirli
     * işaretini de değiştirmez. Aynı belge kilidi altında çalışır.
     */
    fun <T> read(block: (SahaRepository) -> T): T? {
        val r = repo ?: return null
        val d = doc ?: return null
        // The result is null both before a document opens and when the block itself returns null;
        // callers cannot tell these apart.
        return synchronized(d) { block(r) }
    }

    fun message(text: String?) {
        // A message overwrites the previous one instead of queueing, so a second call before
        // display replaces the first.
        _state.update { it.copy(message = text) }
    }

    // ---------------------------------------------------------------- kaydetme

    fun save(onDone: (() -> Unit)? = null) {
        // doc is captured at call time, so if an import replaces it meanwhile, the earlier
        // document is the one saved.
        val d = doc ?: return
        viewModelScope.launch {
            _state.update { it.copy(busy = "Kaydediliyor…") }
            try {
                withContext(Dispatchers.IO) { saveDocument(d) }
                // Only success clears dirty and runs onDone; on failure onDone is never called and
                // dirty stays set.
                _state.update { it.copy(busy = null, dirty = false, message = "Kaydedildi") }
                onDone?.invoke()
            } catch (t: Throwable) {
                _state.update { it.copy(busy = null, message = "Kaydedilemedi: ${t.message}") }
            }
        }
    }

    /**
     * Belge kirliyse ve başka bir iş sürmüyorsa arka planda kaydeder.
     * [NonCancellable] sayesinde kapsam iptal edilse de kayıt yarıda kalmaz.
     */
    fun saveIfDirty() {
        val d = doc ?: return
        // Skipping while busy is set keeps it from colliding with an explicit save, export or
        // other job. dirty is left as it is here.
        if (!_state.value.dirty || _state.value.busy != null) return
        viewModelScope.launch {
            withContext(Dispatchers.IO + NonCancellable) { saveIfDirtyDocument(d) }
        }
    }

    // ----------------------------------------------------------- xlsm / cihaz

    fun prepareXlsm(onReady: (File) -> Unit) {
        val d = doc ?: return
        viewModelScope.launch {
            _state.update { it.copy(busy = "Dosya hazırlanıyor…") }
            try {
                val f = withContext(Dispatchers.IO) { prepareXlsm(this@SahaViewModel, d) }
                // Preparing the file counts as saving, so dirty is cleared. onReady then runs on
                // viewModelScope's main dispatcher.
                _state.update { it.copy(busy = null, dirty = false) }
                onReady(f)
            } catch (t: Throwable) {
                _state.update { it.copy(busy = null, message = "Dosya hazırlanamadı: ${t.message}") }
            }
        }
    }

    fun exportTo(uri: Uri) {
        val d = doc ?: return
        viewModelScope.launch {
            _state.update { it.copy(busy = "Cihaza kaydediliyor…") }
            try {
                withContext(Dispatchers.IO) { exportSaveAndCopy(this@SahaViewModel, d, uri) }
                // A successful export to the chosen uri also clears dirty.
                _state.update { it.copy(busy = null, dirty = false, message = "Dosya cihaza kaydedildi") }
            } catch (t: Throwable) {
                _state.update { it.copy(busy = null, message = "Kaydedilemedi: ${t.message}") }
            }
        }
    }

    // ------------------------------------------------------------ dosya aç/içe aktar

    fun offerImport(uri: Uri, name: String?) {
        // Only the uri and name are recorded here; nothing is opened until confirmImport.
        _state.update { it.copy(pendingImport = uri, pendingName = name) }
    }

    fun cancelImport() {
        _state.update { it.copy(pendingImport = null, pendingName = null) }
    }

    fun confirmImport() {
        // The pending fields are cleared before the import starts, so the prompt closes even if
        // the import fails.
        val uri = _state.value.pendingImport ?: return
        cancelImport()
        import(uri)
    }

    fun import(uri: Uri) {
        viewModelScope.launch {
            _state.update { it.copy(busy = "Dosya içe aktarılıyor…") }
            try {
                val opened = withContext(Dispatchers.IO) { importWorkbook(this@SahaViewModel, uri) }
                attach(opened, dirty = false)
                message("Dosya içe aktarıldı")
            } catch (t: Throwable) {
                // On failure the current document stays active, and the exception's own message is
                // shown when it has one.
                _state.update { it.copy(busy = null, message = t.message ?: "Bu dosya açılamadı") }
            }
        }
    }

    fun resetToTemplate() {
        viewModelScope.launch {
            _state.update { it.copy(busy = "Boş şablon yükleniyor…") }
            try {
                val fresh = withContext(Dispatchers.IO) { resetToTemplate(this@SahaViewModel) }
                // The fresh template is attached clean, the same way an import is.
                attach(fresh, dirty = false)
                message("Boş şablon yüklendi (önceki dosya yedeklendi)")
            } catch (t: Throwable) {
                _state.update { it.copy(busy = null, message = "Şablon yüklenemedi: ${t.message}") }
            }
        }
    }

    // ------------------------------------------------------------- pdf

    fun makePdf(schoolRow: Int, onReady: (File) -> Unit) {
        val d = doc ?: return
        val r = repo ?: return
        viewModelScope.launch {
            _state.update { it.copy(busy = "PDF hazırlanıyor…") }
            try {
                // exportPdf may set changed. dirty becomes true if it was already true or
                // changed is set: false with true gives true, and true with false stays true.
                // version goes up either way.
                val changed = Ref.BooleanRef()
                val f = withContext(Dispatchers.Default) {
                    exportPdf(d, this@SahaViewModel, changed, r, schoolRow)
                }
                _state.update { it.copy(busy = null, dirty = it.dirty || changed.element, version = it.version + 1) }
                onReady(f)
            } catch (t: Throwable) {
                _state.update { it.copy(busy = null, message = "PDF oluşturulamadı: ${t.message}") }
            }
        }
    }

}
