/*
 * The Tutanak tab. Opening it selects this school in the tutanak (A4 Ön C5), so the formulas and
 * "Mevcut" values are this school's. It lists the tutanak card (PDF, clear fields), the tutanak's
 * own fields, the school's details that the tutanak draws, the öneri card, the MEBBİS groups and
 * the yeni durum sections, and a button that opens the tutanak sheet in the Excel view. Clearing
 * asks first, then empties the form and bumps clearKey so every field reloads its text.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.padding
import com.ixtator.sahagozlem.excel.FieldDef
import com.ixtator.sahagozlem.excel.MebbisItem
import com.ixtator.sahagozlem.excel.Sayfa
import com.ixtator.sahagozlem.excel.TutanakField
import com.ixtator.sahagozlem.excel.YeniDurumItem

/** Okulun tutanağı: alanlar, okul bilgileri, öneriler, MEBBİS ve yeni durum. */
@Composable
fun TutanakTab(
    vm: SahaViewModel,
    state: UiState,
    row: Int,
    openOneriler: () -> Unit,
    openExcel: (String) -> Unit,
    makePdf: () -> Unit,
) {
    LaunchedEffect(row) { vm.edit { it.selectTutanakSchool(row) } }
    val confirmClear = remember { mutableStateOf(false) }
    val clearKey = remember { mutableIntStateOf(0) }
    val alanlar = remember(state.version) { vm.read { it.tutanakFields } ?: emptyList() }
    val okulAlanlari = remember(state.version) { vm.read { it.tutanakSchoolFields() } ?: emptyList() }
    val mebbis = remember(state.version) { vm.read { it.mebbis() } ?: emptyList() }
    val yeniDurum = remember(state.version) { vm.read { it.yeniDurum() } ?: emptyList() }
    val oneri = remember(state.version) {
        vm.read { r -> r.oneriText() to r.oneriRows().count { !it.isSection && r.isOneriMarked(it.row) } } ?: ("" to 0)
    }

    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item(key = "kart") { TutanakTabCardItem(makePdf, confirmClear) }
        baslik("Tutanak alanları")
        items(alanlar.size, key = ItemKey({ (it as TutanakField).ref }, alanlar),
            contentType = ItemContentTypeFunction(NullContentType, alanlar)) { i ->
            // A new clear key starts the editor again from the cleared value.
            key(clearKey.intValue) { TutanakFieldItemContent(alanlar, vm, clearKey)(this, i) }
        }
        baslik("Tutanağa gelen okul bilgileri")
        items(okulAlanlari.size, key = ItemKey({ "o" + (it as FieldDef).col }, okulAlanlari)) { i ->
            FieldDefItemContent(okulAlanlari, row, vm)(this, i)
        }
        item(key = "oneri") { with(TutanakOneriItem(oneri.first, oneri.second, openOneriler)) { OneriItem() } }
        baslik("MEBBİS")
        mebbis.forEach { g ->
            item { TutanakGroupTitle(g)(this) }
            items(g.items.size, key = GroupItemKey({ "m" + (it as MebbisItem).row }, g.items),
                contentType = GroupItemContentType(NoContentType, g.items)) { i ->
                MebbisItemRow(g.items, state, g, vm)(this, i)
            }
        }
        baslik("Yeni durum")
        yeniDurum.forEach { s ->
            item { TutanakTabSectionTitle(s) }
            items(s.items.size, key = StatusItemKey({ (it as YeniDurumItem).let { y -> "y${y.row}:${y.col}" } }, s.items),
                contentType = StatusItemContentType(NoStatusContentType, s.items)) { i ->
                YeniDurumItemRow(s.items, state, vm)(this, i)
            }
        }
        item(key = "excel") {
            OutlinedButton(onClick = { dalgadanSonra { openExcel(Sayfa.A4_ON) } }) { Text("Tutanağı Excel görünümünde aç") }
        }
    }

    if (confirmClear.value) {
        AlertDialog(
            onDismissRequest = { confirmClear.value = false },
            title = { Text("Alanları temizle") },
            text = { Text("Tutanak alanları, MEBBİS ve yeni durum seçimleri ile öneri işaretleri silinecek. Emin misiniz?") },
            confirmButton = {
                TextButton(onClick = {
                    confirmClear.value = false
                    vm.edit { it.clearTutanak() }
                    clearKey.intValue++
                }) { Text("Temizle", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { confirmClear.value = false }) { Text("İptal") } },
        )
    }
}

/** Bölüm başlığı satırı. */
private fun LazyListScope.baslik(metin: String) = item {
    Text(metin, Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
}
