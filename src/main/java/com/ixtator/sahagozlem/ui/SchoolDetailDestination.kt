/*
 * Shows a school's detail for the entry's "row" and "sekme" arguments, with callbacks that pop
 * back or navigate to "oneriler", a sheet's Excel route or a PDF route for this row.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixtator.sahagozlem.excel.SahaRepository

internal class SchoolDetailDestination(
    private val vm: SahaViewModel,
    private val nav: NavHostController,
    private val uiState: State<UiState>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The first school row is the fallback only when there is no arguments bundle; getInt
        // returns 0 for a missing key.
        val row = backStackEntry.arguments?.getInt("row") ?: SahaRepository.FIRST_ROW
        SchoolDetailScreen(
            vm = vm,
            state = uiState.value,
            row = row,
            sekme = backStackEntry.arguments?.getInt("sekme") ?: 0,
            onBack = remember<() -> Unit>(nav) { { nav.popBackStack() } },
            onOpenOneriler = remember<() -> Unit>(nav) { { nav.navigate(Rota.ONERILER) } },
            onOpenSheet = remember<(String) -> Unit>(nav) { { sheet -> nav.navigate(Rota.excel(sheet)) } },
            onOpenPdf = remember<(String) -> Unit>(nav, row) { { path -> nav.navigate(Rota.pdf(path, row)) } },
        )
    }
}
