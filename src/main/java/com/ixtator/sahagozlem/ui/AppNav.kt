/*
 * Builds the app's Compose shell from ViewModel state. A license gate comes first: without a valid
 * license or a running trial, only the license screen is composed and the rest is skipped.
 * Otherwise it shows an error view, an empty area while data is prepared, or the NavHost with
 * every screen. A loading layer, the update dialog and the import confirmation are drawn above
 * these inside one Box. A composition local gives descendants a way to open settings, and a
 * back-press helper asks for two presses within two seconds before finishing the activity.
 */
package com.ixtator.sahagozlem.ui

import android.app.Activity
import android.os.SystemClock
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.ixtator.sahagozlem.data.YeniSurum
import com.ixtator.sahagozlem.lisans.Dogrulama

/**
 * Uygulama kabuğu: lisans kapısı, navigasyon, yükleme katmanı, güncelleme
 * ve içe aktarma pencereleri. Mantık ViewModel'de; burada yalnızca akış.
 */
@Composable
fun AppNav(vm: SahaViewModel) {
    // Both flows are collected with lifecycle awareness, so every change to the ViewModel state or
    // the license result recomposes this function.
    val uiState = vm.state.collectAsStateWithLifecycle()
    val ui by uiState
    val lisans by vm.lisans.collectAsStateWithLifecycle()
    val nav = rememberNavController()
    // Lisans yoksa deneme süresi dolana kadar uygulama kullanılabilir.
    val denemeAktif = lisans is Dogrulama.Yok && vm.lisansYonetimi.denemeKalanGun() > 0
    // Ne geçerli lisans ne de süren deneme varsa yalnız lisans ekranı gösterilir.
    if (lisans !is Dogrulama.Gecerli && !denemeAktif) {
        LisansEkrani(vm, lisans)
        // Returning here means the update collectors, the update check, navigation and all dialogs
        // are never composed while the license screen is up.
        return
    }
    // These flows are collected only after the gate passes. When ui.ready turns true, the keyed
    // LaunchedEffect below restarts and starts the update check.
    val yeniSurum by vm.yeniSurum.collectAsStateWithLifecycle()
    val indirme by vm.indirme.collectAsStateWithLifecycle()

    // Güncelleme denetimi yalnız veri hazır olduktan sonra (ready) yapılır.
    LaunchedEffect(ui.ready) { if (ui.ready) vm.guncellemeDenetle() }

    // Deneme sürümünde, daha önce gösterilmediyse açılışta uyarı.
    var denemeUyarisi by remember {
        // The initial value is computed once and then kept. The ViewModel flag is set by both
        // buttons, so a fresh composition of AppNav will not show the warning again.
        mutableStateOf(denemeAktif && !vm.denemeUyarisiGosterildi)
    }
    // Waiting for ui.ready keeps the warning from opening over the loading layer.
    if (denemeUyarisi && ui.ready) {
        // Both callbacks close the dialog and set the ViewModel flag. Activating also opens the
        // "lisans" settings section, and launchSingleTop stops a second copy of that destination
        // from being pushed.
        DenemeUyarisi(
            bitis = vm.lisansYonetimi.denemeBitis(),
            kalanGun = vm.lisansYonetimi.denemeKalanGun(),
            onLisans = {
                denemeUyarisi = false
                vm.denemeUyarisiGosterildi = true
                nav.navigate(Rota.ayar("lisans")) { launchSingleTop = true }
            },
            onKapat = {
                denemeUyarisi = false
                vm.denemeUyarisiGosterildi = true
            },
        )
    }

    Box(Modifier.fillMaxSize()) {
        // An error takes precedence over readiness, and the reset button calls resetToTemplate.
        if (ui.error != null) {
            ErrorView(ui.error!!, onRetry = { vm.resetToTemplate() })
        } else if (!ui.ready) {
            // The loading layer drawn later covers this area, because it shows whenever ready is
            // false and there is no error.
            Box(Modifier.fillMaxSize()) // veri hazırlanırken boş alan
        } else {
            // A null section opens the settings root "ayarlar". A name goes through Rota.ayar and
            // opens that section's route.
            CompositionLocalProvider(
                LocalOpenSettings provides { bolum: String? ->
                    nav.navigate(if (bolum == null) Rota.AYARLAR else Rota.ayar(bolum)) { launchSingleTop = true }
                },
            ) {
                // Every screen gets the same vm, nav and ui, so they all see one shared state
                // snapshot.
                NavHost(nav, startDestination = Rota.OKULLAR) {
                    composable(Rota.AYARLAR) { SettingsDestination(vm, nav, uiState)(this, it) }
                    composable(
                        Rota.AYAR,
                        arguments = listOf(navArgument("bolum") { type = NavType.StringType }),
                    ) { SettingsSectionDestination(vm, nav, uiState)(this, it) }
                    composable(Rota.OKULLAR) { SchoolListDestination(vm, nav, uiState)(this, it) }
                    // For example, "okul/5" opens row 5 on tab 0, and "okul/5?sekme=2" opens tab
                    // 2.
                    composable(
                        Rota.OKUL,
                        arguments = listOf(
                            navArgument("row") { type = NavType.IntType },
                            navArgument("sekme") { type = NavType.IntType; defaultValue = 0 },
                        ),
                    ) { SchoolDetailDestination(vm, nav, uiState)(this, it) }
                    composable(Rota.ONERILER) { OnerilerDestination(it, vm, nav, uiState) }
                    composable(
                        Rota.EXCEL,
                        arguments = listOf(navArgument("sayfa") { type = NavType.StringType; defaultValue = "" }),
                    ) { ExcelDestination(vm, nav, uiState)(this, it) }
                    // PDF önizleme: dosya yolu ve isteğe bağlı okul satırı.
                    composable(
                        Rota.PDF,
                        arguments = listOf(
                            navArgument("yol") { type = NavType.StringType },
                            navArgument("okul") { type = NavType.IntType; defaultValue = -1 },
                        ),
                    ) { PdfDestination(vm, nav)(this, it) }
                }
            }
        }
        // İşlem sürerken veya veri kurulurken tam ekran yükleme katmanı.
        if (ui.busy != null || (!ui.ready && ui.error == null)) YuklemeKatmani(!ui.ready)

        // Yeni sürüm bulunduysa güncelleme penceresi; yalnız veri hazırken açılır.
        yeniSurum?.let { s ->
            if (ui.ready) GuncellemePenceresi(
                y = s, indirme = indirme,
                onGuncelle = { vm.guncellemeYukle() },
                onSonra = { vm.guncellemeErtele() },
            )
        }

        // Bekleyen içe aktarma için onay penceresi.
        if (ui.ready && ui.pendingImport != null && ui.busy == null) {
            // This dialog is shown only when data is ready, an import is pending and no work is
            // busy. Tapping outside cancels, just as Vazgeç does.
            AlertDialog(
                onDismissRequest = { vm.cancelImport() },
                confirmButton = { TextButton(onClick = { vm.confirmImport() }) { Text("Bu dosyayı getir") } },
                dismissButton = { TextButton(onClick = { vm.cancelImport() }) { Text("Vazgeç") } },
                title = { Text("Dosya içe aktarılsın mı?") },
                text = {
                    Text(
                        buildString {
                            // The file name is added in quotes with a blank line after it, and
                            // only when one is known.
                            ui.pendingName?.let { append("\"").append(it).append("\"\n\n") }
                            append("Bu dosya uygulamadaki çalışma dosyasının yerine geçer. " +
                                "Mevcut dosya bir kez yedeklenir.")
                            // The data-loss warning is added only when there are unsaved changes.
                            if (ui.dirty) append("\n\nKaydedilmemiş değişiklikleriniz kaybolur.")
                        }
                    )
                },
            )
        }
    }
}

/**
 * Shows a centred message with one button. AppNav wires that button to resetToTemplate.
 */
@Composable
private fun ErrorView(message: String, onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.size(16.dp))
        Button(onClick = onRetry) { Text("Sıfırla") }
    }
}

/**
 * Çift geri ile çıkış: ilk basışta uyarı gösterir, iki saniye içinde
 * ikinci basışta etkinliği kapatır.
 */
@Composable
internal fun CiftGeriIleCikis() {
    val context = LocalContext.current
    // sonGeri starts at 0, so a first press exits only if the device booted less than two seconds
    // ago.
    var sonGeri by remember { mutableStateOf(0L) }
    // While this handler is composed, it takes every back press, so default back navigation does
    // not run.
    BackHandler {
        // elapsedRealtime counts from boot and does not jump when the wall clock is changed.
        val simdi = SystemClock.elapsedRealtime()
        // Example: a press at 100000 ms shows the toast. A second press at 101500 ms (diff 1500)
        // finishes the activity, but one at 102500 ms (diff 2500) shows the toast again. If the
        // context is not an Activity, the second press does nothing.
        if (simdi - sonGeri < 2000L) {
            (context as? Activity)?.finish()
        } else {
            sonGeri = simdi
            Toast.makeText(context, "Çıkmak için tekrar geri tuşuna basın", Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * A null indirme means no download is running. While a download runs, both buttons are hidden and
 * outside dismissal is ignored, so the dialog cannot be closed.
 */
@Composable
private fun GuncellemePenceresi(
    y: com.ixtator.sahagozlem.data.YeniSurum,
    indirme: Float?,
    onGuncelle: () -> Unit,
    onSonra: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = { if (indirme == null) onSonra() },
        confirmButton = {
            if (indirme == null) Button(onClick = onGuncelle) { Text("Güncelle") }
        },
        dismissButton = {
            if (indirme == null) TextButton(onClick = onSonra) { Text("Sonra") }
        },
        title = { Text("Yeni sürüm: " + y.surum) },
        text = {
            Column {
                if (indirme == null) {
                    // The size is in bytes, so 15728640 becomes "15.0 MB". The formatting uses the
                    // default locale, so the decimal separator can be a comma. A size of zero or
                    // less omits the part.
                    val boyut = if (y.boyut > 0)
                        " (${"%.1f".format(y.boyut / 1_048_576.0)} MB)" else ""
                    Text("Saha Gözetim'in yeni sürümü hazır" + boyut +
                        ". Güncelle'ye dokunun; indirildikten sonra açılan ekranda \"Güncelle\"yi onaylayın. " +
                        "Verileriniz ve lisansınız korunur.")
                } else {
                    Text("\u0130ndiriliyor\u2026")
                    Spacer(Modifier.height(12.dp))
                    // Negatif = uzunluk bilinmiyor → belirsiz (akan) çubuk; yoksa oran.
                    if (indirme < 0f) {
                        LinearProgressIndicator(Modifier.fillMaxWidth())
                    } else {
                        // The lambda form reads the fraction, expected between 0 and 1, each time
                        // the bar is drawn.
                        LinearProgressIndicator({ indirme }, Modifier.fillMaxWidth())
                    }
                }
            }
        },
    )
}
