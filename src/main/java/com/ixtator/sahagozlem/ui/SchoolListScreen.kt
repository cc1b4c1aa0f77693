/*
 * The start screen: the schools entered in the workbook, read through the view model and refreshed
 * on every state.version, narrowed by a search on name, ilçe or number. Each card shows the
 * school's progress on the checklist. "Okul ekle" opens the first empty row; a long press offers
 * calling the school or the principal and deleting the school after a confirmation.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixtator.sahagozlem.excel.School
import java.util.Locale

/** Okul listesi: arama, okul ekleme, uzun basınca arama ve silme. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SchoolListScreen(vm: SahaViewModel, state: UiState, onOpenSchool: (Int) -> Unit, onOpenExcel: () -> Unit) {
    // The snackbar host is remembered so it lasts across recompositions, and MessageEffect
    // receives it together with the view model and the current state.
    val host = remember { SnackbarHostState() }
    MessageEffect(vm, state, host)
    val ctx = LocalContext.current

    // Workbook rows are read again only when state.version changes, not on every recomposition.
    // Rows whose isEmpty is true are dropped, and if vm.read yields null the list is empty.
    val okullar = remember(state.version) { vm.read { r -> r.schools().filter { !it.isEmpty } } ?: emptyList() }
    // rememberSaveable keeps the typed search across activity recreation, unlike the menu and
    // delete states below, which use plain remember.
    var arama by rememberSaveable { mutableStateOf("") }
    // The Turkish locale makes lowercase map "I" to "ı" and "İ" to "i", so "IĞDIR" becomes
    // "ığdır". Both the query and each name are lowered the same way before comparing.
    val loc = Locale("tr", "TR")
    val q = arama.trim().lowercase(loc)
    // A blank query (after trim) keeps every school. Otherwise a school matches if its name or
    // ilçe contains the query, or if its number equals it exactly. For example, "12" matches
    // school 12 by number, but matches 112 only if the name or ilçe contains "12".
    val liste = okullar.filter {
        q.isEmpty() || it.name.lowercase(loc).contains(q) || it.ilce.lowercase(loc).contains(q) || it.no.toString() == q
    }
    // The long-pressed school (its menu is open) and the school waiting for the delete confirmation.
    var menu by remember { mutableStateOf<School?>(null) }
    var silinecek by remember { mutableStateOf<School?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Saha Gözetim", style = MaterialTheme.typography.titleMedium)
                        // The count comes from okullar, not liste, so the header total does not
                        // change while a search narrows the list.
                        Text("${okullar.size} okul", style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onPrimary.copy(alpha = .8f))
                    }
                },
                actions = {
                    SaveAction(vm, state)
                    FileMenu(vm, null, listOf(
                        "Excel görünümü" to onOpenExcel,
                        "Excel dosyasını paylaş" to {
                            // The value prepareXlsm hands to its callback goes to shareFile, with
                            // the standard MIME type for a macro-enabled Excel workbook.
                            vm.prepareXlsm {
                                shareFile(ctx, it, "application/vnd.ms-excel.sheet.macroEnabled.12", "Excel dosyasını paylaş")
                            }
                        },
                    ))
                },
                expandedHeight = ustBantYuksekligi(),
                colors = maviUstBant(),
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = {
                    vm.read { it.firstEmptyRow() }?.let(onOpenSchool) ?: vm.message("Okul listesi dolu; boş satır kalmadı.")
                },
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                text = { Text("Okul ekle") },
            )
        },
        snackbarHost = { SnackbarHost(host) },
    ) { pad ->
        Box(Modifier.padding(pad).fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            // The list is capped at 840dp and centred by the Box's TopCenter alignment, so on wide
            // screens it does not stretch edge to edge.
            Column(Modifier.widthIn(max = 840.dp).fillMaxSize()) {
                CompactSearchField(
                    value = arama, onValueChange = { arama = it },
                    placeholder = "Okul adı, ilçe ya da numara",
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                )
                LazyColumn(
                    contentPadding = PaddingValues(start = 12.dp, end = 12.dp, bottom = 88.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each item's key is built by ItemKey from the School's row, so an item keeps
                    // its identity as the filter adds or removes cards around it.
                    items(liste.size, key = ItemKey({ (it as School).row }, liste)) { i ->
                        val s = liste[i]
                        Box {
                            // A tap opens the school by its row. A long press stores this School
                            // in menu, and only a card whose School equals menu shows its
                            // DropdownMenu.
                            OkulKarti(s, onClick = { onOpenSchool(s.row) }, onLongClick = { menu = s })
                            DropdownMenu(expanded = menu == s, onDismissRequest = { menu = null }) {
                                // Too short or missing numbers get a message instead of the dialer.
                                listOf("Okulu ara" to s.okulTel, "Müdürü ara" to s.cepTel).forEach { (etiket, tel) ->
                                    DropdownMenuItem(text = { Text(etiket) }, onClick = {
                                        menu = null
                                        if (!dialNumber(ctx, tel)) vm.message("Telefon numarası yok ya da çok kısa")
                                    })
                                }
                                // "Sil" only closes the menu and moves the school into silinecek,
                                // which shows the confirmation below. Nothing is cleared here.
                                DropdownMenuItem(text = { Text("Sil") }, onClick = { menu = null; silinecek = s })
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is composed outside the Scaffold while silinecek is set. Confirming clears
    // silinecek first, then clears that school's row through vm.edit. Cancelling or tapping
    // outside only clears silinecek.
    silinecek?.let { s ->
        OkulSilOnayi(s, onDismiss = { silinecek = null }) { silinecek = null; vm.edit { it.clearSchool(s.row) } }
    }
}

/** Okulu silmeden önce sorar; [onSil] yalnız onaylanınca çalışır. */
@Composable
internal fun OkulSilOnayi(s: School, onDismiss: () -> Unit, onSil: () -> Unit) {
    // onDismiss serves both a tap outside the dialog and the İptal button, so onSil runs from the
    // Sil button alone.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Okulu sil") },
        text = { Text("\"${s.title}\" okulunun bilgileri ve kontrol listesi cevapları silinecek. Emin misiniz?") },
        confirmButton = { TextButton(onClick = onSil) { Text("Sil", color = MaterialTheme.colorScheme.error) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("İptal") } },
    )
}

/** Okul kartı: numara, ad, ilçe, ziyaret tarihi ve cevaplanan/toplam soru. */
@Composable
private fun OkulKarti(s: School, onClick: () -> Unit, onLongClick: () -> Unit) {
    // combinedClickable gives the whole card both a tap and a long press.
    Card(Modifier.fillMaxWidth().combinedClickable(onClick = onClick, onLongClick = onLongClick)) {
        Column(Modifier.padding(12.dp)) {
            Text("${s.no}. ${s.title}", fontWeight = FontWeight.SemiBold)
            // ifBlank { null } and listOfNotNull drop a blank ilçe or visit date, so no empty " ·
            // " gaps appear. For example, ilçe "Çankaya", no visit and 3 of 10 answered gives
            // "Çankaya · 3/10 soru".
            Text(
                listOfNotNull(s.ilce.ifBlank { null }, s.ziyaret.ifBlank { null }?.let { "Ziyaret: $it" },
                    "${s.answered}/${s.total} soru").joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
            )
            // A checklist without questions shows an empty bar instead of dividing by zero.
            LinearProgressIndicator(
                { if (s.total == 0) 0f else s.answered.toFloat() / s.total },
                Modifier.fillMaxWidth().padding(top = 6.dp),
            )
        }
    }
}
