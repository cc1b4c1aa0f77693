/*
 * Builds the school detail header: a top app bar with the school title, a back icon that calls
 * back, and actions wired to the view model, state and row, above a three-tab row. The selected
 * tab index lives in the tab state, which this header writes and schoolDetailBody reads to choose
 * its content.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import com.ixtator.sahagozlem.excel.School

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun schoolDetailTopBar(
    tab: MutableState<Int>,
    school: School,
    back: () -> Unit,
    vm: SahaViewModel,
    state: UiState,
    openExcel: (String) -> Unit,
    row: Int,
    openPdf: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        TopAppBar(
            title = { schoolDetailTitle(school) },
            navigationIcon = { schoolDetailBackIcon(back) },
            actions = { schoolDetailActions(vm, state, openExcel, row, openPdf) },
            expandedHeight = ustBantYuksekligi(),
            colors = maviUstBant(),
        )
        // Label order must match the body's when: index 0 is info, 1 is checklist, anything else
        // is tutanak.
        UniformTabRow(
            listOf("Bilgiler", "Kontrol Listesi", "Tutanak"),
            tab.value,
        ) { tab.value = it }
    }
}
