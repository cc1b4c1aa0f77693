/*
 * Shows OnerilerScreen for a navigation entry, passing the view model, the current UiState and a
 * back callback that pops the back stack.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Composable
fun AnimatedContentScope.OnerilerDestination(entry: NavBackStackEntry, model: SahaViewModel, controller: NavHostController, uiState: State<UiState>) {
    // The delegated read recomposes this lambda whenever UiState changes.
    val state by uiState
    OnerilerScreen(model, state, { controller.popBackStack() })
}
