/*
 * Shows a lock icon with a heading chosen from durum. Only SuresiDolmus adds a second paragraph
 * with lisans.ad and the end date formatted by tarihMetni. Any other Dogrulama gets only the
 * generic heading.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight

import com.ixtator.sahagozlem.lisans.Dogrulama

/** Etkin olmayan ya da suresi dolmus lisansta durum kartinin icerigi. */
@Composable
internal fun LazyItemScope.LisansEkraniDurumOgesi(durum: Dogrulama) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.Lock, null, tint = MaterialTheme.colorScheme.primary)
        // The leading spaces in both strings set the gap between the icon and the text inside the
        // Row.
        val metin = if (durum is Dogrulama.SuresiDolmus)
            "  Lisans süresi doldu" else "  Bu telefon için lisans gerekli"
        Text(metin, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    }
    // The smart cast here is what allows durum.lisans to be read in the text below.
    if (durum is Dogrulama.SuresiDolmus) {
        Text(
            "${durum.lisans.ad} adına verilen lisans ${tarihMetni(durum.lisans.bitis)} " +
                "tarihinde sona erdi. Bilgileriniz silinmedi; yeni kodu girince kaldığınız yerden devam edersiniz.",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
