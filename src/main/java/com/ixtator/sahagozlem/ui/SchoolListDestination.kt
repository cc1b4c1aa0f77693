/*
 * Shows the school list with the current UiState; choosing a school row navigates to Rota.okul for
 * that row, and the Excel action navigates to Rota.excel called with no argument.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class SchoolListDestination(
    private val vm: SahaViewModel,
    private val nav: NavHostController,
    private val uiState: State<UiState>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // CiftGeriIleCikis is composed ahead of SchoolListScreen in this destination and in no
        // other here.
        CiftGeriIleCikis()
        SchoolListScreen(
            vm = vm,
            state = uiState.value,
            onOpenSchool = remember<(Int) -> Unit>(nav) { { row -> nav.navigate(Rota.okul(row)) } },
            onOpenExcel = remember<() -> Unit>(nav) { { nav.navigate(Rota.excel()) } },
        )
    }
}
