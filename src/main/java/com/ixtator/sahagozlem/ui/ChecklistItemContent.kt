/*
 * Renders the checklist item at an index as an AnswerRow. Its value comes from the answers map by
 * item column, and a missing value becomes empty.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ixtator.sahagozlem.excel.ChecklistItem

data class ChecklistItemContent(
    private val items: List<ChecklistItem>,
    private val answers: Map<Int, String>,
    private val vm: SahaViewModel,
    private val row: Int
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val answer = answers[item.col].orEmpty()
        // A blank answer marks the row unanswered. The edit callback is remembered per
        // vm, row and item, so recomposition reuses the same instance.
        AnswerRow(
            label = item.label,
            value = answer,
            options = item.options,
            unanswered = answer.isBlank(),
            onSelect = remember(vm, row, item) { EditAnswerAction(vm, row, item) }
        )
    }
}
