/*
 * Renders one editable FieldDef of a row in a lazy list, seeding the editor from the view model
 * and sending edits back through a remembered callback.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ixtator.sahagozlem.excel.FieldDef

class FieldDefItemContent(
    private val items: List<FieldDef>,
    private val row: Int,
    private val vm: SahaViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val def = items[index]
        // Keyed on row and column, so each cell is read once; a null read shows as empty text.
        val initial = remember(row, def.col) {
            vm.read(SchoolValueGetter(row, def)) ?: ""
        }
        FieldEditor(
            label = def.label,
            initialValue = initial,
            kind = def.kind,
            editMode = true,
            onChanged = remember(vm, row, def) {
                SchoolEditAction(vm, row, def)
            },
        )
    }
}
