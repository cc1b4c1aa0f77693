/*
 * Builds the settings screens in Compose: a top-level list of categories followed by an about
 * entry, and a detail screen for each category. Both screens pass a LazyListScope builder to a
 * shared scaffold, which supplies the top bar, back button, snackbar host and a centred list. The
 * detail screen picks its rows by section id. The header section reads lines and values from the
 * view model through read and writes edits back with setHeaderValue, while the license section
 * observes vm.lisans. A local flag drives the about dialog.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixtator.sahagozlem.excel.FieldKind
import com.ixtator.sahagozlem.lisans.Dogrulama

/** Kategorili ayarlar. Kategori satirlari detay ekranina gider. */
@Composable
fun SettingsScreen(vm: SahaViewModel, state: UiState, back: () -> Unit, openSection: (String) -> Unit) {
    // The snackbar host is remembered so the same instance survives recomposition, and
    // MessageEffect uses it to show the view model's messages.
    val host = remember { SnackbarHostState() }
    MessageEffect(vm, state, host)
    val showAbout = remember { mutableStateOf(false) }
    // Keyed on openSection, so the builder lambda is rebuilt only when the navigation callback
    // changes. It can capture showAbout because that state object is itself remembered.
    val content: LazyListScope.() -> Unit = remember(openSection) {
        {
            // Rows are keyed by section id, so ids in AyarBolumleri.liste must be unique; a
            // LazyColumn rejects duplicate keys.
            items(AyarBolumleri.liste, key = { b -> b.id }) { section -> SettingsRow(section.simge, section.baslik) { openSection(section.id) } }
            // This fixed key shares the key space with the section ids, so no section may use the
            // id "hakkinda".
            item(key = "hakkinda") {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "Hakkinda",
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(start = 4.dp),
                )
                // The click only sets the flag; the dialog itself is composed after the scaffold
                // in SettingsScreen.
                SettingsRow(Icons.Filled.Info, "Uygulama hakkinda") { showAbout.value = true }
            }
        }
    }
    SettingsScaffold("Ayarlar", vm, state, host, back, content)
    // Hakkinda dialogu; gecerli lisans varsa onu gosterir.
    if (showAbout.value) {
        // The safe cast gives null for any verification state other than Gecerli, so the dialog
        // then gets no license. The value is read at composition time rather than collected.
        AboutDialog({ showAbout.value = false }, (vm.lisans.value as? Dogrulama.Gecerli)?.lisans)
    }
}

/** Her ayarlar satiri esit yuksekli: ikon + baslik + sag ok (tumu gezinme). */
@Composable
private fun SettingsRow(icon: ImageVector, title: String, onClick: () -> Unit) {
    // Every row has the same shape (a single-line title, a 24dp tinted icon and a trailing arrow),
    // so only the icon, title and click action vary. Clicks go through dalgadanSonra instead of
    // calling onClick directly.
    ListItem(
        headlineContent = { Text(title, maxLines = 1, style = MaterialTheme.typography.titleMedium) },
        leadingContent = { Icon(icon, null, Modifier.size(24.dp), tint = MaterialTheme.colorScheme.primary) },
        trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null) },
        colors = ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.surface),
        modifier = Modifier.fillMaxWidth().clickable { dalgadanSonra(onClick) },
    )
}

/** Bir ayar kategorisinin derinlenmis ekrani. */
@Composable
fun SettingsSectionScreen(
    vm: SahaViewModel,
    state: UiState,
    sectionId: String,
    back: () -> Unit,
    openExcel: (String) -> Unit,
) {
    val host = remember { SnackbarHostState() }
    MessageEffect(vm, state, host)
    // An id that AyarBolumleri.bul cannot find falls back to the generic title, and its content
    // falls through to the placeholder row.
    val baslik = AyarBolumleri.bul(sectionId)?.baslik ?: "Ayarlar"
    val content: LazyListScope.() -> Unit = remember(sectionId, vm, openExcel) {
        { settingsSectionContent(sectionId, vm, openExcel) }
    }
    SettingsScaffold(baslik, vm, state, host, back, content)
}

/** Secilen kategorinin icerigi; bilinmeyen kategoriler icin bos bir bilgi satiri gosterilir. */
private fun androidx.compose.foundation.lazy.LazyListScope.settingsSectionContent(
    id: String,
    vm: SahaViewModel,
    openExcel: (String) -> Unit,
) {
    // These string ids must match the ids of the entries in AyarBolumleri; any other id renders
    // the single placeholder item.
    when (id) {
        "tutanak-basligi" -> tutanakBasligi(vm, openExcel)
        "lisans" -> item {
            // The license is collected inside the item, so only this item recomposes when it
            // changes, and collection pauses while the lifecycle is below STARTED.
            val lisans by vm.lisans.collectAsStateWithLifecycle()
            LisansBilgisi(vm, lisans)
        }
        else -> item { Text("Bu bolumde ayar yok.") }
    }
}

/** Tutanak basligi satirlari; duzenlenemeyen satirlar salt okunur gosterilir. */
private fun androidx.compose.foundation.lazy.LazyListScope.tutanakBasligi(
    vm: SahaViewModel,
    openExcel: (String) -> Unit,
) {
    item { Text("Tutanak basligi", style = MaterialTheme.typography.titleSmall) }
    // If read returns null, the list is empty and only the section title is shown.
    val lines = vm.read { it.headerLines } ?: emptyList()
    items(lines, key = { it.sheet + it.ref }) { line ->
        val baslangic = remember(line) { vm.read { e -> e.headerValue(line) } ?: "" }
        // Lines that are not editable are still listed but shown disabled. The onChange lambda is
        // remembered per vm and line, so FieldEditor receives a stable callback.
        FieldEditor(
            label = line.label,
            initialValue = baslangic,
            kind = FieldKind.TEXT,
            editMode = line.editable,
            onChanged = remember(vm, line) { { yeni: String -> vm.setHeaderValue(line, yeni) } },
        )
    }
}

/** Ortak ayar iskeleti: mavi ust bant, snackbar ve ortalanmis, en fazla 840dp genis liste. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SettingsScaffold(
    title: String,
    vm: SahaViewModel,
    state: UiState,
    host: SnackbarHostState,
    back: () -> Unit,
    content: LazyListScope.() -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                colors = maviUstBant(),
                expandedHeight = ustBantYuksekligi(),
                navigationIcon = {
                    IconButton(onClick = back) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Geri") }
                },
                title = { Text(title) },
                actions = { UstBantEylemleri(vm, state) },
            )
        },
        snackbarHost = { SnackbarHost(host) },
    ) { pad ->
        Box(Modifier.padding(pad).fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            // The Box centres the list at the top, and widthIn caps it at 840dp, so on wide
            // screens the rows stay in a centred column instead of stretching edge to edge.
            LazyColumn(
                modifier = Modifier.widthIn(max = 840.dp).fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = content,
            )
        }
    }
}
