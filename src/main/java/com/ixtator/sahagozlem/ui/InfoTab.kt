/*
 * The Bilgiler tab: every field of the school's row in column order, each through
 * FieldDefItemContent, so a typed value goes to Okul Bilgileri at once. Consecutive count columns
 * of one group sit under that group's InfoCountHeader. A button at the end asks to delete the
 * school.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.ixtator.sahagozlem.excel.FieldDef

/** Okulun alanları; her alan yazıldığı anda dosyaya işlenir. */
@Composable
fun InfoTab(vm: SahaViewModel, state: UiState, row: Int, onDelete: () -> Unit) {
    // Runs of fields with the same group (null for ungrouped), in column order.
    val parcalar = remember(state.version) {
        (vm.read { it.schoolFields() } ?: emptyList()).fold(mutableListOf<MutableList<FieldDef>>()) { acc, f ->
            if (acc.isNotEmpty() && acc.last().last().group == f.group) acc.last() += f else acc += mutableListOf(f)
            acc
        }
    }
    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        parcalar.forEach { alanlar ->
            alanlar.first().group?.let { g -> item(key = "g$g") { InfoCountHeader(g)(this) } }
            items(alanlar.size, key = ItemKey({ (it as FieldDef).col }, alanlar),
                contentType = ItemContentType(NoContentType, alanlar)) { i ->
                FieldDefItemContent(alanlar, row, vm)(this, i)
            }
        }
        item(key = "sil") {
            OutlinedButton(onClick = onDelete,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)) {
                Icon(Icons.Default.Delete, contentDescription = null)
                Text("Okulu sil")
            }
        }
    }
}
