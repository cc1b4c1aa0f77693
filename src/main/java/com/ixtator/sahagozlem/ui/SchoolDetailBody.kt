/*
 * Shows the selected school detail tab inside the scaffold padding, centered and capped at 840 dp
 * wide. confirmDelete is only set to true here, from the info tab's delete callback.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun schoolDetailBody(
    pad: PaddingValues,
    vm: SahaViewModel,
    state: UiState,
    row: Int,
    openOneriler: () -> Unit,
    openExcel: (String) -> Unit,
    openPdf: (String) -> Unit,
    tab: MutableState<Int>,
    confirmDelete: MutableState<Boolean>,
) {
    Box(Modifier.padding(pad).fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Box(Modifier.widthIn(max = 840.dp).fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The else branch catches index 2, and any other value. Its PDF action calls
            // vm.makePdf for this row and passes the resulting file's absolute path to openPdf.
            when (tab.value) {
                0 -> InfoTab(vm, state, row) { confirmDelete.value = true }
                1 -> ChecklistTab(vm, state, row)
                else -> TutanakTab(vm, state, row, openOneriler, openExcel) { vm.makePdf(row) { openPdf(it.absolutePath) } }
            }
        }
    }
}
