/*
 * Shows the PDF screen for the path in the entry's "yol" argument, with back popping the stack.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class PdfDestination(
    private val vm: SahaViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Without a "yol" argument, yol is an empty string; the back lambda survives
        // recompositions while nav stays the same.
        PdfScreen(
            vm = vm,
            yol = backStackEntry.arguments?.getString("yol").orEmpty(),
            onBack = remember<() -> Unit>(nav) { { nav.popBackStack() } },
        )
    }
}
