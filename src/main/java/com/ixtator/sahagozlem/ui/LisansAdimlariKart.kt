/*
 * Renders the second activation step: a code field, a paste button, an activate button and, after
 * an attempt, a result line. The code, result message and error flag live in MutableState objects
 * owned by the caller and are read and written here through property delegates. Activation goes
 * through vm.lisansEtkinlestir, and its Dogrulama result sets the message, its colour and whether
 * onEtkin runs.
 */
package com.ixtator.sahagozlem.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixtator.sahagozlem.lisans.Dogrulama

/**
 * 2. adim: gelen kodu kopyalayip buraya gecirin, gelen lisansi aktiflestirin.
 *
 * Kod, sonuc ve hata durumu cagiran LisansAdimlari'nda tutulur ve buraya verilir.
 */
@Composable
internal fun ColumnScope.LisansAdimlariKart(
    vm: SahaViewModel,
    ctx: Context,
    onEtkin: (() -> Unit)?,
    kodDurumu: MutableState<String>,
    sonucDurumu: MutableState<String?>,
    hataDurumu: MutableState<Boolean>,
) {
    // 2. adim: gelen kodu kopyalayip buraya gecirin, etkinlestirin.
    var kod by kodDurumu
    // Assigning sonuc or hata writes straight into the caller's state, so these values last as
    // long as the caller keeps those objects.
    var sonuc by sonucDurumu
    var hata by hataDurumu

    Column(
        modifier = Modifier.padding(14.dp).fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("2. Gelen lisans kodunu girin", fontWeight = FontWeight.SemiBold)
        Text(
            "Gelen mesajı tamamen kopyalayıp \"Panodan yapıştır\"a basmanız yeterli.",
            style = MaterialTheme.typography.bodySmall,
        )

        // Any edit clears sonuc, so a message from an earlier attempt never stays next to a
        // changed code; hata is left as is because it is only read while sonuc is non-null.
        OutlinedTextField(
            value = kod,
            onValueChange = { kod = it; sonuc = null },
            label = { Text("Lisans kodu") },
            textStyle = MaterialTheme.typography.bodySmall.copy(
                fontFamily = FontFamily.Monospace,
            ),
            modifier = Modifier.fillMaxWidth(),
            maxLines = 6,
            minLines = 3,
        )

        // The paste replaces the whole field with what panodanOku returns instead of appending to
        // it, and it also clears the old message.
        OutlinedButton(
            onClick = { kod = panodanOku(ctx); sonuc = null },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Icon(Icons.Default.ContentPaste, null)
            Spacer(Modifier.width(6.dp))
            Text("Panodan yapıştır")
        }

        // The button is enabled only when kod is not blank. On click, the message is set first,
        // then hata is set from the result, and only a Gecerli result calls onEtkin, which does
        // nothing when it is null; for example, a SuresiDolmus result gives hata true, an
        // error-coloured message and no callback.
        Button(
            onClick = {
                val d = vm.lisansEtkinlestir(kod)
                sonuc = dogrulamaMesaji(d)
                hata = d !is Dogrulama.Gecerli
                if (!hata) onEtkin?.invoke()
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = kod.isNotBlank(),
        ) { Text("Lisansı etkinleştir") }

        // Nothing shows until an attempt sets sonuc; the colour is the theme error colour when
        // hata is true and Yesil otherwise.
        sonuc?.let {
            Text(
                it,
                color = if (hata) MaterialTheme.colorScheme.error else Yesil,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
