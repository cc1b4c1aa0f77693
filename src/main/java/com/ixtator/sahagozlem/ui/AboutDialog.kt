/*
 * Shows a modal dialog that describes the app and lists the user guide held in Kilavuz.BOLUMLER.
 * It can also show the license of this device when one is passed in, and it ends with a tappable
 * contact line. The app's version name is read once from the package manager and shown only when
 * it is not blank. Both the close button and a dismiss request outside the dialog call the same
 * onDismiss, so the caller alone decides when the dialog leaves the screen.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.ixtator.sahagozlem.lisans.Lisans

/** Hakkında & iletişim penceresi. */
@Composable
fun AboutDialog(onDismiss: () -> Unit, lisans: Lisans? = null) {
    // The context is captured here so the remember block and the click handler below can both
    // reach the package manager and start activities with it.
    val context = LocalContext.current
    // The remember call has no keys, so the lookup runs once while the dialog stays in
    // composition, not on every recomposition.
    val version = remember {
        // If the package lookup throws, for example NameNotFoundException, the result becomes
        // null, and orEmpty turns it into blank text instead of a crash.
        runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull().orEmpty()
    }

    // The body is wrapped in verticalScroll because the guide can be taller than the dialog, and
    // without it the lower rows and the contact link could not be reached.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Kapat") } },
        title = { Text("Saha Gözetim Pro", fontWeight = FontWeight.Bold) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // When no version name could be read, the version line and its spacer are both
                // skipped, so no bare "Sürüm" label appears.
                if (version.isNotBlank()) {
                    Text("Sürüm $version", style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.height(12.dp))
                }
                Text(
                    "Saha Gözetim, okul ve kurumlarda yapılan iş sağlığı ve güvenliği " +
                        "(İSG) saha gözetimlerini telefondan ya da tabletten kayıt altına almak " +
                        "için hazırlanmıştır. Okul bilgileri, kontrol listesi, tespit ve öneriler " +
                        "tek yerde tutulur; ziyaret sonunda resmi tutanak PDF olarak hazırlanır. " +
                        "Uygulama internetsiz çalışır, verileri Excel (.xlsm) dosyasında saklar " +
                        "ve bu dosya bilgisayarda Excel ile açılabilir.",
                    style = MaterialTheme.typography.bodyMedium
                )

                Spacer(Modifier.height(16.dp))
                Text(
                    "Kullanım kılavuzu",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.primary
                )
                // Each entry is destructured as a pair: the first part becomes the section heading
                // and the second is iterated as its lines.
                Kilavuz.BOLUMLER.forEach { (baslik, satirlar) ->
                    Spacer(Modifier.height(10.dp))
                    Text(baslik, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    satirlar.forEach { satir ->
                        Row(
                            modifier = Modifier.padding(top = 3.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The bullet is a separate Text in a Row aligned to the top, so a
                            // wrapped guide line stays indented beside its bullet.
                            Text("•  ", style = MaterialTheme.typography.bodyMedium)
                            Text(satir, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }

                Spacer(Modifier.height(16.dp))
                HorizontalDivider()
                Spacer(Modifier.height(12.dp))

                // With a null lisans, the default, this whole block and its extra divider are left
                // out, and the contact section follows the first divider directly.
                if (lisans != null) {
                    Text(
                        "Bu telefonun lisansı",
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.primary
                    )
                    // The end date goes through tarihMetni rather than being printed raw.
                    Text(
                        "${lisans.ad} · bitiş: ${tarihMetni(lisans.bitis)}",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(Modifier.height(12.dp))
                    HorizontalDivider()
                    Spacer(Modifier.height(12.dp))
                }

                Text(
                    "Lisans ve İletişim için",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary
                )
                Text(
                    "Deniz Kaya",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                // The clickable modifier comes before padding, so the padded area is also part of
                // the touch target, and fillMaxWidth makes the whole row tappable.
                Text(
                    "İletişim",
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Medium,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            dalgadanSonra {
                                // The runCatching here swallows a failed startActivity, such as
                                // ActivityNotFoundException when no app can handle the intent, so
                                // a tap never crashes the dialog.
                                runCatching { context.startActivity(Hakkinda.iletisimIntent()) }
                            }
                        }
                        .padding(vertical = 8.dp)
                )
            }
        }
    )
}
