/*
 * Shows a dialog warning that a trial period is running out. It contains a tinted panel with the
 * remaining days, a progress bar and the end date, followed by the licence notice and a tappable
 * contact row. The tint is chosen once from kalanGun and is shared by the number, the label, the
 * bar and the panel background. Every button and row action passes through dalgadanSonra before it
 * runs, and opening another app is wrapped in runCatching so that a failed startActivity does not
 * crash the dialog.
 */
package com.ixtator.sahagozlem.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/**
 * 14 günlük deneme süresinin kalan gün sayısını ve bitiş tarihini gösteren uyarı.
 */
@Composable
fun DenemeUyarisi(
    bitis: LocalDate,
    kalanGun: Long,
    onLisans: () -> Unit,
    onKapat: () -> Unit
) {
    // Read once during composition so that the nested lambdas can start activities later from
    // click handlers, which are not composable.
    val context = LocalContext.current

    // Verilen URI'yi verilen eylemle açar; hata olursa sessizce geçer.
    fun ac(uri: String, action: String) {
        dalgadanSonra {
            runCatching {
                context.startActivity(Intent(action, Uri.parse(uri)))
            }
        }
    }

    // The branches are checked in order and the first match wins: 3 days or fewer (including zero
    // or negative) uses the theme's error color, 4 to 10 uses the first fixed color, and 11 or
    // more uses the second.
    val renk = when {
        kalanGun <= 3 -> MaterialTheme.colorScheme.error
        kalanGun <= 10 -> Color(0xFFE67E22)
        else -> Color(0xFF2E7D32)
    }
    // This is the denominator of the progress bar, matching the 14-day period named in the doc
    // comment.
    val toplam = 14f
    AlertDialog(
        onDismissRequest = onKapat,
        icon = { Icon(Icons.Default.Gavel, null) },
        title = {
            Text("Deneme Hakkınız Bitiyor", fontWeight = FontWeight.Bold)
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The inner panel groups the count, the bar and the date on a faint (10% alpha)
                // background of the same tint, so the urgency color frames them.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(renk.copy(alpha = 0.10f))
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Bottom alignment lines up the large number and the smaller label along their
                    // lower edges. The label's extra 4 dp of bottom padding lifts it to sit level
                    // with the number's text.
                    androidx.compose.foundation.layout.Row(
                        verticalAlignment = androidx.compose.ui.Alignment.Bottom
                    ) {
                        Text("$kalanGun", style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.Bold, color = renk)
                        androidx.compose.foundation.layout.Spacer(Modifier.width(6.dp))
                        Text("gün kaldı", style = MaterialTheme.typography.titleSmall,
                            color = renk, modifier = Modifier.padding(bottom = 4.dp))
                    }
                    // Progress is kalanGun divided by 14 as a Float, clamped to 0..1. For example,
                    // 7 days gives 0.5, 20 days gives about 1.43 and is drawn full, and a negative
                    // value is drawn empty. The gap and the stop indicator are disabled so the bar
                    // draws as one rounded stroke.
                    LinearProgressIndicator(
                        progress = { (kalanGun / toplam).coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth().height(6.dp),
                        color = renk,
                        trackColor = renk.copy(alpha = 0.18f),
                        strokeCap = StrokeCap.Round,
                        gapSize = 0.dp,
                        drawStopIndicator = {}
                    )
                    // bitis is used only here, formatted through tarihMetni; the color and
                    // progress depend on kalanGun alone.
                    Text(
                        "Bitiş tarihi: ${tarihMetni(bitis)}",
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                Text(
                    "Bu tarihten sonra uygulamayı kullanmak için lisans almanız gerekir.",
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(
                    "Lisans için: Deniz Yılmaz",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold
                )
                // Tapping the row defers through dalgadanSonra and then launches the intent from
                // Hakkinda.iletisimIntent(). Any exception from startActivity, such as no app
                // being able to handle it, is caught and ignored.
                IletisimSatiri(Icons.Default.Email, MaterialTheme.colorScheme.primary,
                    "İletişim") {
                    dalgadanSonra {
                        runCatching {
                            context.startActivity(Hakkinda.iletisimIntent())
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = { dalgadanSonra(onLisans) }) { Text("Lisans Al") }
        },
        dismissButton = {
            TextButton(onClick = { dalgadanSonra(onKapat) }) { Text("Şimdi değil") }
        }
    )
}

/**
 * Renders a full-width row with a colored circular icon badge and a label. Because clickable comes
 * before padding, the whole padded row is the tap target, clipped to rounded corners so the ripple
 * matches. Only the badge uses tonu; the label always uses the theme's primary color.
 */
@Composable
private fun IletisimSatiri(icon: androidx.compose.ui.graphics.vector.ImageVector,
    tonu: Color, metin: String, tikla: () -> Unit) {
    androidx.compose.foundation.layout.Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = tikla)
            .padding(vertical = 2.dp),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(26.dp).clip(CircleShape).background(tonu),
            contentAlignment = androidx.compose.ui.Alignment.Center
        ) {
            // A 15 dp white icon inside the 26 dp circle leaves a margin around it. The null
            // description marks the icon as decorative, with metin carrying the meaning.
            Icon(icon, null, tint = Color.White, modifier = Modifier.size(15.dp))
        }
        androidx.compose.foundation.layout.Spacer(Modifier.width(10.dp))
        Text(metin, style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.primary)
    }
}
