/*
 * Draws the settings screen for a back-stack entry, wiring the view model, current UiState and two
 * navigation callbacks.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class SettingsDestination(
    private val vm: SahaViewModel,
    private val nav: NavHostController,
    private val uiState: State<UiState>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Reading uiState.value here makes this recompose on UiState changes; remember keyed
        // on nav keeps each lambda the same instance until the controller changes.
        SettingsScreen(
            vm = vm,
            state = uiState.value,
            back = remember<() -> Unit>(nav) { { nav.popBackStack() } },
            openSection = remember<(String) -> Unit>(nav) { { section -> nav.navigate(Rota.ayar(section)) } },
        )
    }
}
