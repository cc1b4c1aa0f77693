/*
 * Shows an open workbook as tabbed sheets drawn by a native SheetView and lets the user edit a
 * tapped cell through a dialog. ExcelScreen reads the sheet names and builds a SheetRenderer for
 * the selected tab. A tap copies the cell's raw text, shown text, formula flag and lock status
 * into an EditTarget, which opens CellEditDialog. A save, a delete or a chosen option is written
 * back through vm.edit. Direct workbook reads and writes here are done inside synchronized(doc).
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.ixtator.sahagozlem.excel.SahaRepository
import com.ixtator.sahagozlem.excel.Sayfa
import com.ixtator.sahagozlem.render.SheetRenderer
import com.ixtator.sahagozlem.render.SheetView

import org.apache.poi.ss.util.CellReference

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExcelScreen(vm: SahaViewModel, state: UiState, initialSheet: String, back: () -> Unit) {
    val host = remember { SnackbarHostState() }
    MessageEffect(vm, state, host)

    // With no document loaded the screen composes nothing beyond the message effect above.
    val doc = vm.doc ?: return
    // Names are cached per doc instance and read under its lock in workbook order, which the tab
    // index below relies on.
    val names = remember(doc) { synchronized(doc) { (0 until doc.workbook.numberOfSheets).map { doc.workbook.getSheetName(it) } } }
    // An initialSheet that is not in the workbook falls back to the first sheet, so at least one
    // sheet is assumed.
    var selected by rememberSaveable { mutableStateOf(if (names.contains(initialSheet)) initialSheet else names.first()) }
    var edit by remember { mutableStateOf<EditTarget?>(null) }

    // Rebuilt only when doc or the selected tab changes. The used-range flag is true for sheets
    // listed in Sayfa.TUTANAK, and selected always comes from names, so getSheet finds it.
    val renderer = remember(doc, selected) {
        synchronized(doc) {
            val sh = doc.workbook.getSheet(selected)
            SheetRenderer(doc, selected, SheetRenderer.usedRange(doc, sh!!, selected in Sayfa.TUTANAK))
        }
    }

    Scaffold(
        topBar = {
            Column {
                TopAppBar(title = { Text("Excel Dosyası") },
                    navigationIcon = { BackIcon(back) },
                    actions = { TopBarActions(vm, state) },
                    expandedHeight = ustBantYuksekligi(),
                    colors = maviUstBant())
                // If selected were missing from names, indexOf would give -1, and coerceAtLeast
                // turns that into 0.
                PrimaryScrollableTabRow(selectedTabIndex = names.indexOf(selected).coerceAtLeast(0), edgePadding = 8.dp) {
                    names.forEach { n ->
                        Tab(selected = selected == n, onClick = { selected = n },
                            text = { Text(n, maxLines = 1, overflow = TextOverflow.Ellipsis) })
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(host) },
    ) { pad ->
        Box(Modifier.padding(pad).fillMaxSize()) {
            // Izgara AndroidView ile çizilir; renderer ve dokunma lambası update'te view üzerinde güncellenir.
            AndroidView(
                factory = { ctx -> SheetView(ctx) },
                update = { view ->
                    view.renderer = renderer
                    view.onCellTap = { r, c ->
                        val t = synchronized(doc) {
                            // All four cell values are read inside one lock, so they describe the
                            // same workbook state. With no repo, locked is false.
                            val sh = doc.sheet(selected)
                            EditTarget(
                                sheet = selected, row = r, col = c,
                                raw = doc.rawText(sh, r, c),
                                shown = doc.text(sh, r, c),
                                formula = doc.isFormula(sh, r, c),
                                locked = vm.repo?.isLockedHeaderCell(selected, r, c) == true,
                            )
                        }
                        // Assigned outside the lock; the state change recomposes the screen and
                        // opens the dialog below.
                        edit = t
                    }
                    view.setTag(state.version)
                    view.invalidate()
                }, modifier = Modifier.fillMaxSize()
            )
        }
    }

    edit?.let { t ->
        val opts = remember(t) { vm.read { r -> if (t.sheet == Sayfa.CALISMA && t.row in SahaRepository.FIRST_ROW..SahaRepository.LAST_ROW) r.checklist().flatMap { it.items }.firstOrNull { it.col == t.col }?.options else null } }
        // The value goes through doc.setFromInput under the lock inside vm.edit, and then the
        // dialog closes. Sil reaches here with an empty string.
        CellEditDialog(t, opts, onDismiss = { edit = null }, onSave = { value ->
            vm.edit { synchronized(doc) { val sh = doc.sheet(t.sheet); doc.setFromInput(sh, t.row, t.col, value) } }
            edit = null
        })
    }
}

/**
 * Edit dialog for one cell. Locked cells get a read-only notice. Other cells get a text field with
 * optional one-tap choices, and every choice ends in onSave or onDismiss.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CellEditDialog(t: EditTarget, opts: List<String>?, onDismiss: () -> Unit, onSave: (String) -> Unit) {
    // Starts from the raw content, such as formula text, rather than the shown result, and resets
    // when the target changes.
    var text by remember(t) { mutableStateOf(t.raw) }
    // For example, row 0, col 1 on sheet "A" gives "A!B1".
    val ref = t.sheet + "!" + CellReference(t.row, t.col).formatAsString()

    // Tutanak başlık hücreleri sabittir: sadece göster, düzenletme.
    if (t.locked) {
        // Shows the displayed value only, then returns before the editable dialog is built.
        AlertDialog(onDismissRequest = onDismiss,
            confirmButton = { TextButton(onClick = onDismiss) { Text("Tamam") } },
            title = { Text(ref, style = MaterialTheme.typography.titleMedium) },
            text = { Text("Bu tutanak başlığı satırı sabittir, değiştirilemez:\n\n" + t.shown) })
        return
    }

    // Kaydet saves the field, Sil saves an empty string and İptal dismisses. Chips save their
    // option directly, bypassing the field.
    AlertDialog(onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onSave(text) }) { Text("Kaydet") } },
        dismissButton = { ButtonRow { TextButton(onClick = { onSave("") }) { Text("Sil") }; TextButton(onClick = onDismiss) { Text("İptal") } } },
        title = { Text(ref, style = MaterialTheme.typography.titleMedium) },
        text = {
            Column {
                if (t.formula) {
                    // A blank result is shown as "(boş)".
                    Text("Bu hücrede formül var. Sonuç: ${t.shown.ifBlank { "(boş)" }}", style = MaterialTheme.typography.bodySmall)
                    Text("Formülü değiştirirseniz Excel'deki hesaplama da değişir.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                    Spacer(Modifier.height(8.dp))
                }
                OutlinedTextField(value = text, onValueChange = { text = it },
                    label = { Text("Tamamla / düzenle") }, minLines = 1, maxLines = 8, modifier = Modifier.fillMaxWidth())
                // Chips appear only when the option list is non-null and non-empty.
                if (!opts.isNullOrEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        opts.forEach { o -> AssistChip(onClick = { onSave(o) }, label = { Text(o) }) }
                    }
                }
            }
        })
}

/**
 * Puts the two dismiss buttons side by side in one slot.
 */
@Composable
private fun ButtonRow(content: @Composable () -> Unit) {
    Row { content() }
}
