/*
 * Wraps the checklist summary in a card tinted with the theme's primaryContainer color for use as
 * a lazy-list item. All arguments pass unchanged to ChecklistTabCardContent, which owns the layout
 * and toggle logic.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.ChecklistTabItemContent(
    answers: Map<Int, String>,
    empty: Int,
    counts: Map<String, Int>,
    onlyEmpty: MutableState<Boolean>
) {
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer
        )
    ) {
        ChecklistTabCardContent(answers, empty, counts, onlyEmpty)
    }
}
