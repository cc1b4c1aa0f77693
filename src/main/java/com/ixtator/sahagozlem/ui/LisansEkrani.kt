/*
 * Compose screens for activating, requesting and buying a license. LisansEkrani shows the message
 * for a Dogrulama passed in by the caller and embeds LisansAdimlari. LisansBilgisi shows the
 * current status or trial state and can swap the purchase card for LisansAdimlari with the
 * purchase card turned off. A pasted code goes to vm.lisansEtkinlestir, and dogrulamaMesaji
 * turns the result into text. A request copies the name and device code to the clipboard for
 * sending, while SatinAlKarti gets an address from vm.satinAlmaBaslat and opens it in a browser.
 */
package com.ixtator.sahagozlem.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixtator.sahagozlem.lisans.Dogrulama
import java.time.LocalDate

/** Tarihi okunaklı göster; süresiz lisansta "Süresiz". */
fun tarihMetni(d: LocalDate?): String =
    d?.let { String.format("%02d.%02d.%04d", it.dayOfMonth, it.monthValue, it.year) } ?: "Süresiz"

/** Panodaki ilk öğeyi metin olarak döndürür; pano boşsa "". */
internal fun panodanOku(ctx: Context): String {
    val pano = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Returns "" when there is no primary clip or it has zero items; coerceToText also turns
    // non-text items such as URIs into text instead of failing.
    return pano.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(ctx)?.toString() ?: ""
}

private fun panoyaYaz(ctx: Context, metin: String) {
    val pano = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The first argument is only the clip's visible label; the request text itself is the clip
    // content.
    pano.setPrimaryClip(ClipData.newPlainText("Saha Gözetim", metin))
}

/** Doğrulama sonucunu kullanıcıya gösterilecek metne çevirir. */
fun dogrulamaMesaji(d: Dogrulama): String = when (d) {
    is Dogrulama.Gecerli ->
        "Lisans etkin: ${d.lisans.ad} (bitiş: ${tarihMetni(d.lisans.bitis)})"
    is Dogrulama.SuresiDolmus ->
        "Bu kodun süresi ${tarihMetni(d.lisans.bitis)} tarihinde dolmuş. Yeni kod isteyin."
    // This when is an expression with no else branch, so every new Dogrulama case must get a
    // message here or the file will not compile.
    Dogrulama.BaskaCihaz ->
        "Bu kod başka bir telefon için üretilmiş. Bu telefonun cihaz kodunu gönderip yeni kod isteyin."
    Dogrulama.Hatali ->
        "Kod geçersiz. Gelen mesajı eksiksiz kopyalayıp \"Panodan yapıştır\" ile tekrar deneyin."
    Dogrulama.Yok -> "Bu telefonda lisans yok."
}

/**
 * Lisans ekranı: üstte lisans durumu, altında satın alma ve lisans adımları.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LisansEkrani(vm: SahaViewModel, durum: Dogrulama) {
    // The Scaffold's content padding is applied on the Box below so content is not hidden under
    // the top bar.
    Scaffold(topBar = { TopAppBar(title = { Text("Saha Gözetim — Lisans") }) }) { pad ->
        // Geniş ekran uyumu: içerik en fazla 640dp genişlikte, ortalı
        Box(
            modifier = Modifier.padding(pad).fillMaxSize(),
            contentAlignment = Alignment.TopCenter,
        ) {
            LazyColumn(
                modifier = Modifier.widthIn(max = 640.dp).fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // This heading reflects only the durum passed in by the caller; the result of an
                // activation attempt is shown separately as mesaj inside LisansAdimlari.
                item { Text(dogrulamaMesaji(durum), style = MaterialTheme.typography.titleMedium) }
                item { LisansAdimlari(vm) }
                item { Spacer(Modifier.height(24.dp)) }
            }
        }
    }
}

/**
 * Satın alma + lisans adımları — lisans ekranında ve Hakkında bölümünde
 * paylaşılan ortak bileşen. [satinAlGoster] (varsayılan açık): satın alma
 * kartını gösterir; Hakkında'dan çağrıldığında kapatılır. [onGeri]: verilirse
 * geri dönüş düğmesi gösterilir.
 */
@Composable
fun LisansAdimlari(
    vm: SahaViewModel,
    satinAlGoster: Boolean = true,
    onGeri: (() -> Unit)? = null,
) {
    val ctx = LocalContext.current
    val lisansYonetimi = vm.lisansYonetimi
    // kod and ad use rememberSaveable so typed text survives rotation, while mesaj and kopyalandi
    // below use remember and reset.
    var kod by rememberSaveable { mutableStateOf("") }
    var ad by rememberSaveable { mutableStateOf("") }
    var mesaj by remember { mutableStateOf<String?>(null) }
    var kopyalandi by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // LisansBilgisi passes false here because it already shows its own purchase card.
        if (satinAlGoster) {
            SatinAlKarti(vm)
            Text("Ya da lisans kodunu elle isteyin:",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium)
        }
        // Elle kod girişi; pano yalnızca düğmeyle okunur.
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)) {
            Column(Modifier.padding(14.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Kodum var — yapıştır", fontWeight = FontWeight.SemiBold)
                // maxLines allows a long pasted code to wrap to up to four lines instead of
                // scrolling sideways.
                OutlinedTextField(kod, { kod = it }, label = { Text("Gelen lisans kodu") },
                    modifier = Modifier.fillMaxWidth(), maxLines = 4)
                // The field is cleared after every attempt, even a failed one, so a retry needs a
                // fresh paste; kopyalandi is reset so only one feedback line shows at a time. The
                // button stays disabled while kod is empty or whitespace only.
                Button(onClick = { mesaj = vm.lisansEtkinlestir(kod).let(::dogrulamaMesaji); kopyalandi = false; kod = "" },
                    enabled = kod.isNotBlank(), modifier = Modifier.fillMaxWidth()) { Text("Doğrula ve etkinleştir") }
                // Replaces the field with the clipboard text; an empty clipboard yields "", which
                // clears the field and disables the verify button.
                OutlinedButton(onClick = { kod = panodanOku(ctx) }, modifier = Modifier.fillMaxWidth()) { Text("Panodan yapıştır") }
                mesaj?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
        }
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Lisans kodu iste", fontWeight = FontWeight.SemiBold)
                OutlinedTextField(ad, { ad = it }, label = { Text("Ad / firma") },
                    modifier = Modifier.fillMaxWidth(), singleLine = true)
                // Monospace keeps look-alike characters in the device code apart when it is read
                // out or typed.
                Text("Cihaz kodu: ${vm.lisansYonetimi.cihazKodu}", fontFamily = FontFamily.Monospace)
                // For ad "Depo A" the clipboard gets three lines: "Lisans isteği", "Ad: Depo A"
                // and "Cihaz kodu: " followed by the code. Clearing mesaj keeps this confirmation
                // the only feedback line.
                Button(
                    onClick = {
                        panoyaYaz(ctx, "Lisans isteği\nAd: $ad\nCihaz kodu: ${vm.lisansYonetimi.cihazKodu}")
                        kopyalandi = true
                        mesaj = null
                    },
                    enabled = ad.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("İsteği kopyala") }
                if (kopyalandi) Text("İstek panoya kopyalandı.", style = MaterialTheme.typography.bodySmall)
                // Only LisansBilgisi passes onGeri, so the skip button appears only when these
                // steps are opened from there.
                if (onGeri != null) {
                    TextButton(onClick = onGeri, modifier = Modifier.fillMaxWidth()) { Text("Şimdilik atla") }
                }
            }
        }
    }
}

/**
 * Lisans bilgi/yönetim alanı: mevcut durum, cihaz kodu, satın alma ve elle
 * etkinleştirme.
 */
@Composable
fun LisansBilgisi(vm: SahaViewModel, durum: Dogrulama) {
    // Switches between the purchase card with an "activate" button and the manual steps. It is
    // plain remember, so it falls back to closed when this composable leaves the composition.
    var elleKurulum by remember { mutableStateOf(false) }
    // Read once per composition and used as the reference day for the remaining-days count below.
    val bugun = vm.lisansYonetimi.bugun()
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)) {
            Column(Modifier.padding(14.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                when (durum) {
                    is Dogrulama.Gecerli -> {
                        val l = durum.lisans
                        Text("Lisans etkin", color = Yesil, fontWeight = FontWeight.SemiBold)
                        Text("Lisans sahibi: ${l.ad}")
                        Text("Veriliş: ${tarihMetni(l.verilis)}")
                        val bitis = tarihMetni(l.bitis)
                        // A null from kalanGun gives an empty suffix; a value of 5 gives "Bitiş:
                        // <date>  (5 gün kaldı)".
                        val kalanMetni = l.kalanGun(bugun)?.let { "  ($it gün kaldı)" } ?: ""
                        Text("Bitiş: $bitis$kalanMetni")
                    }
                    is Dogrulama.Yok -> if (vm.lisansYonetimi.denemeKalanGun() > 0) {
                        // The trial block appears only while denemeKalanGun is above zero; at zero
                        // the same "no license" message is shown in the error color instead.
                        Text("Deneme sürümü", fontWeight = FontWeight.SemiBold)
                        Text("Bitiş: ${tarihMetni(vm.lisansYonetimi.denemeBitis())}  " +
                            "(${vm.lisansYonetimi.denemeKalanGun()} gün kaldı)")
                    } else {
                        Text(dogrulamaMesaji(durum), color = MaterialTheme.colorScheme.error)
                    }
                    else -> Text(dogrulamaMesaji(durum), color = MaterialTheme.colorScheme.error)
                }
                // The device code is shown in every state so the user can request a code from here
                // too.
                Text("Cihaz kodu: ${vm.lisansYonetimi.cihazKodu}", fontFamily = FontFamily.Monospace)
            }
        }
        // Süresiz lisans varsa satın alma kartı gösterilmez; elle kurulum
        // açıkken de gizlenir.
        val sureliLisansVarMi = durum is Dogrulama.Gecerli && durum.lisans.bitis != null
        // With no manual setup open, the card is hidden only for a valid license without an end
        // date. A valid license with a bitis date and every non-valid state show it. It is always
        // hidden while elleKurulum is true.
        if ((durum !is Dogrulama.Gecerli || sureliLisansVarMi) && !elleKurulum) SatinAlKarti(vm)
        if (elleKurulum) {
            // Both the embedded skip button and the Kapat button reset elleKurulum, which brings
            // the purchase card and the activate button back.
            LisansAdimlari(vm, satinAlGoster = false, onGeri = { elleKurulum = false })
            TextButton(onClick = { elleKurulum = false }) { Text("Kapat") }
        } else {
            OutlinedButton(onClick = { elleKurulum = true }, modifier = Modifier.fillMaxWidth()) {
                Text("Lisans koduyla etkinleştir")
            }
        }
    }
}

/** Satın alma kartı: satın alma adresini tarayıcıda açar; açılamazsa adresi gösterir. */
@Composable
fun SatinAlKarti(vm: SahaViewModel) {
    val ctx = LocalContext.current
    // Becomes true only after a failed launch and goes back to false on the next successful click.
    var acilamadi by remember { mutableStateOf(false) }
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer)) {
        Column(Modifier.padding(14.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Kartla satın al", fontWeight = FontWeight.SemiBold)
            Text(
                "Süresiz lisans, tek seferlik ödeme. Ödeme sonrası lisans bu telefonda kendiliğinden etkinleşir.",
                style = MaterialTheme.typography.bodySmall,
            )
            // satinAlmaBaslat supplies the address to open. startActivity throws when no app can
            // handle ACTION_VIEW for it, and runCatching turns that into acilamadi instead of a
            // crash.
            Button(
                onClick = {
                    val adres = vm.satinAlmaBaslat()
                    acilamadi = runCatching {
                        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(adres)))
                    }.isFailure
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Satın almayı başlat") }
            // The fallback text reads the address from satinAlmaAdresi so the user can open it by
            // hand.
            if (acilamadi) Text(
                "Tarayıcı açılamadı. Adres: ${vm.lisansYonetimi.satinAlmaAdresi()}",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
