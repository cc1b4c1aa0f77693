/*
 * Previews a made tutanak PDF: its pages are rendered off the main thread with PdfRenderer into
 * bitmaps and shown one under another in a scrolling column. Below them, "Paylaş" hands the file to
 * a share chooser through the FileProvider, and "Cihaza kaydet" asks for a place with a
 * CreateDocument picker and copies the file there, reporting the outcome through vm.message.
 */
package com.ixtator.sahagozlem.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SaveAlt
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** PDF önizleme: sayfalar, paylaşma ve cihaza kaydetme. [yol] PDF dosyasının yoludur. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PdfScreen(vm: SahaViewModel, yol: String, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val state by vm.state.collectAsState()
    val host = remember { SnackbarHostState() }
    MessageEffect(vm, state, host)
    val scope = rememberCoroutineScope()
    val dosya = remember(yol) { File(yol) }

    // null while the pages are being drawn; a failed render holds its exception.
    val sayfalar by produceState<Result<List<Bitmap>>?>(null, yol) {
        value = withContext(Dispatchers.IO) { runCatching { sayfalariCiz(dosya) } }
    }

    // A cancelled picker gives null and nothing is written.
    val kaydet = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->
        if (uri != null) scope.launch {
            val sonuc = runCatching {
                withContext(Dispatchers.IO) {
                    ctx.contentResolver.openOutputStream(uri)!!.use { out -> dosya.inputStream().use { it.copyTo(out) } }
                }
            }
            vm.message(if (sonuc.isSuccess) "PDF cihaza kaydedildi" else "PDF kaydedilemedi: ${sonuc.exceptionOrNull()?.message}")
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                expandedHeight = ustBantYuksekligi(),
                title = {
                    Column {
                        Text("PDF önizleme", style = MaterialTheme.typography.titleMedium)
                        Text(dosya.name, style = MaterialTheme.typography.labelSmall,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                            color = MaterialTheme.colorScheme.onPrimary.copy(alpha = .8f))
                    }
                },
                navigationIcon = { BackIcon(onBack) },
                colors = maviUstBant()
            )
        },
        bottomBar = {
            Surface(tonalElevation = 3.dp) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Button(onClick = { shareFile(ctx, dosya, "application/pdf", "PDF'i paylaş") },
                        modifier = Modifier.weight(1f)) {
                        Icon(Icons.Filled.Share, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.size(8.dp))
                        Text("Paylaş")
                    }
                    OutlinedButton(onClick = { kaydet.launch(dosya.name) }, modifier = Modifier.weight(1f)) {
                        Icon(Icons.Filled.SaveAlt, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.size(8.dp))
                        Text("Cihaza kaydet")
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(host) }
    ) { pad ->
        Box(
            Modifier.padding(pad).fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.TopCenter
        ) {
            val sonuc = sayfalar
            when {
                sonuc == null -> CircularProgressIndicator(Modifier.padding(32.dp))
                sonuc.isFailure -> Text("Önizleme gösterilemedi: ${sonuc.exceptionOrNull()?.message}",
                    Modifier.padding(24.dp), color = MaterialTheme.colorScheme.error)
                // Tablets get a readable width; each page keeps its own aspect ratio.
                else -> Column(
                    Modifier.widthIn(max = 840.dp).verticalScroll(rememberScrollState()).padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    sonuc.getOrThrow().forEachIndexed { i, b ->
                        Image(b.asImageBitmap(), contentDescription = "Sayfa ${i + 1}",
                            modifier = Modifier.fillMaxWidth().aspectRatio(b.width / b.height.toFloat()))
                    }
                }
            }
        }
    }
}

/** PDF'in her sayfasını, beyaz zemin üzerine iki kat çözünürlükle bir bitmap'e çizer. */
private fun sayfalariCiz(dosya: File): List<Bitmap> =
    PdfRenderer(ParcelFileDescriptor.open(dosya, ParcelFileDescriptor.MODE_READ_ONLY)).use { pdf ->
        (0 until pdf.pageCount).map { i ->
            pdf.openPage(i).use { sayfa ->
                Bitmap.createBitmap(sayfa.width * 2, sayfa.height * 2, Bitmap.Config.ARGB_8888).also { b ->
                    // The renderer draws only the page's content, so the paper is painted first.
                    b.eraseColor(Color.WHITE)
                    sayfa.render(b, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                }
            }
        }
    }
