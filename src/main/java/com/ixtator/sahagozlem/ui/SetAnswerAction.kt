/*
 * Applying this action to a SahaRepository writes the value nv into the item's column of the given
 * row.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.ChecklistItem
import com.ixtator.sahagozlem.excel.SahaRepository

data class SetAnswerAction(
    private val row: Int,
    private val item: ChecklistItem,
    private val nv: String
) : (SahaRepository) -> Unit {
    override fun invoke(repo: SahaRepository) {
        repo.setAnswer(row = row, col = item.col, value = nv)
    }
}
