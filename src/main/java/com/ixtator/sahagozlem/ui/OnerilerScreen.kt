/*
 * Shows the suggestion rows held by the view model, with a search box, a filter for marked rows
 * only, and per-row mark toggling. The row list is read once, while the set of marked row numbers
 * is read again each time state.version changes, so marks changed through the view model show up
 * as checkmarks and in the header count. The visible list is built from the rows, the query, the
 * filter switch and the marked set, and keeps a section header only if an item under it survives.
 * Header buttons clear all marks or export, and both are disabled while state.busy is set.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixtator.sahagozlem.excel.OneriRow
import java.util.Locale

/** Öneri listesi: arama, yalnız işaretlenenleri süzme ve işaretleme. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OnerilerScreen(vm: SahaViewModel, state: UiState, back: () -> Unit) {
    val host = remember { SnackbarHostState() }
    MessageEffect(vm, state, host)

    // remember has no key, so rows are read only on first composition; a null read result becomes
    // an empty list.
    val liste = remember { vm.read { it.oneriRows() } ?: emptyList() }
    // Keyed on state.version, so marks are reloaded only when the version changes. Section rows
    // are skipped, so the set holds item row numbers only, and a null read gives an empty set.
    val marked = remember(state.version) {
        vm.read { r ->
            liste.filter { !it.isSection && r.isOneriMarked(it.row) }.map { it.row }.toSet()
        } ?: emptySet()
    }
    // rememberSaveable keeps the query and the filter switch across configuration changes and
    // process recreation.
    var filter by rememberSaveable { mutableStateOf("") }
    var onlyMarked by rememberSaveable { mutableStateOf(false) }
    val loc = Locale("tr", "TR")
    val q = filter.trim().lowercase(loc)
    val filtered = remember(liste, q, onlyMarked, marked) {
        buildList {
            // Holds the latest section header not yet emitted. For rows [S1, a, b, S2, c] where
            // only c matches, the result is [S2, c] and S1 is dropped.
            var pendingSection: OneriRow? = null
            liste.forEach { item ->
                if (item.isSection) pendingSection = item
                else {
                    // An empty query matches every item, and the marked-only filter adds a second
                    // test on top of it.
                    val matches = (q.isEmpty() || item.text.lowercase(loc).contains(q)) &&
                        (!onlyMarked || item.row in marked)
                    if (matches) {
                        // The !! is needed because a local var changed inside a lambda cannot be
                        // smart-cast. Clearing it afterwards means a header is added once even
                        // when several of its items match.
                        if (pendingSection != null) add(pendingSection!!)
                        add(item)
                        pendingSection = null
                    }
                }
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                expandedHeight = ustBantYuksekligi(),
                title = {
                    Column {
                        Text("Öneriler", style = MaterialTheme.typography.titleMedium)
                        if (marked.isNotEmpty()) {
                            Text(
                                "${marked.size} seçenek işaretli",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onPrimary.copy(alpha = .8f)
                            )
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = back) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Geri")
                    }
                },
                actions = {
                    IconButton(enabled = state.busy == null && marked.isNotEmpty(),
                        onClick = { vm.oneriClearAll() }) {
                        Icon(Icons.Filled.DeleteSweep,
                            contentDescription = "Öneri işaretlerini temizle")
                    }
                    IconButton(enabled = state.busy == null,
                        onClick = { vm.exportNow() }) {
                        Icon(Icons.Filled.Download,
                            contentDescription = "Dışa aktar (indir)")
                    }
                },
                colors = maviUstBant()
            )
        },
        snackbarHost = { SnackbarHost(host) }
    ) { pad ->
        // Öneri bölümü de tabletlerde merkezli, dolguyu (insets) tanıyan okunur genişlik
        Box(Modifier.padding(pad).fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            // Caps the content at 840dp, and the outer Box centres it on wide screens.
            Column(Modifier.widthIn(max = 840.dp).fillMaxSize()) {
                CompactSearchField(
                    value = filter, onValueChange = { filter = it },
                    placeholder = "Öneri ara",
                    modifier = Modifier.fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                )
                Row(
                    Modifier.padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    FilterChip(
                        selected = onlyMarked,
                        onClick = { onlyMarked = !onlyMarked },
                        label = { Text("Sadece işaretlenenleri göster") }
                    )
                }
                LazyColumn(contentPadding = PaddingValues(bottom = 40.dp)) {
                    // Row numbers serve as LazyColumn keys, so they must be unique across headers
                    // and items, or the list throws.
                    items(filtered,
                        key = { it.row }) { item ->
                        if (item.isSection) OneriSectionHeader(item.text)
                        else OneriCheckRow(
                            text = item.text,
                            checked = item.row in marked,
                            action = item.text.takeIf { it.isNotBlank() },
                            highlighted = item.row in marked,
                            onClick = { vm.oneriToggle(item.row) }
                        )
                    }
                }
            }
        }
    }
}

/** Öneri listesinde bölüm başlığı. */
@Composable
private fun OneriSectionHeader(text: String) {
    Text(
        text,
        modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp, top = 12.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary
    )
}

/**
 * İşaret kutulu tek öneri satırı. Satırın tamamı dokunulabilir; [action] erişilebilirlik
 * için dokunma etiketidir, [highlighted] satırı vurgular.
 */
@Composable
private fun OneriCheckRow(text: String, checked: Boolean, action: String?, highlighted: Boolean, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (highlighted) MaterialTheme.colorScheme.primary.copy(alpha = .08f) else Color.Transparent)
            .clickable(onClickLabel = action, role = Role.Checkbox, onClick = onClick)
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The row handles the tap, so the checkbox itself takes no click of its own.
        Checkbox(checked = checked, onCheckedChange = null, modifier = Modifier.padding(12.dp))
        Text(
            text,
            modifier = Modifier.padding(end = 12.dp, top = 8.dp, bottom = 8.dp),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = if (highlighted) FontWeight.Medium else FontWeight.Normal
        )
    }
}
