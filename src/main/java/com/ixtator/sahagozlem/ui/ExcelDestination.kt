/*
 * Shows the Excel screen for a back-stack entry, seeding it with the "sayfa" route argument and
 * the current UiState, with back popping the stack.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class ExcelDestination(
    private val vm: SahaViewModel,
    private val nav: NavHostController,
    private val uiState: State<UiState>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing "sayfa" argument, or no arguments at all, gives initialSheet an empty string.
        ExcelScreen(
            vm = vm,
            state = uiState.value,
            initialSheet = backStackEntry.arguments?.getString("sayfa").orEmpty(),
            back = remember<() -> Unit>(nav) { { nav.popBackStack() } },
        )
    }
}
