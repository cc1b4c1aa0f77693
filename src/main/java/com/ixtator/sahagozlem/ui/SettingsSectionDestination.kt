/*
 * Shows one settings section named by the entry's "bolum" argument, with the current UiState; back
 * pops the stack and opening a sheet navigates to the route Rota.excel builds for that sheet name.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class SettingsSectionDestination(
    private val vm: SahaViewModel,
    private val nav: NavHostController,
    private val uiState: State<UiState>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing "bolum" argument yields an empty section string.
        SettingsSectionScreen(
            vm = vm,
            state = uiState.value,
            sectionId = backStackEntry.arguments?.getString("bolum").orEmpty(),
            back = remember<() -> Unit>(nav) { { nav.popBackStack() } },
            openExcel = remember<(String) -> Unit>(nav) { { sheet -> nav.navigate(Rota.excel(sheet)) } },
        )
    }
}
