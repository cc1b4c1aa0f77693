/*
 * Forwards each new answer text to vm.edit as a SetAnswerAction for this row and item.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.ChecklistItem

data class EditAnswerAction(
    private val vm: SahaViewModel,
    private val row: Int,
    private val item: ChecklistItem
) : (String) -> Unit {
    override fun invoke(nv: String) {
        vm.edit(SetAnswerAction(row, item, nv))
    }
}
