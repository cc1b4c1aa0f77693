/*
 * Picks the arrow for a collapsible section: down while collapsed and up while expanded.
 * contentDescription is null, so accessibility services announce nothing for it.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun ChecklistTabCollapseIcon(
    isCollapsed: Boolean
) {
    Icon(imageVector = if (isCollapsed) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowUp, contentDescription = null)
}
