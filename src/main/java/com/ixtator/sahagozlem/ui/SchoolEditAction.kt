/*
 * Turns each edited string into a SchoolValueSetter for the fixed row and field, and hands it to
 * the view model.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.FieldDef

class SchoolEditAction(
    private val vm: SahaViewModel,
    private val row: Int,
    private val field: FieldDef
) : (String) -> Unit {
    override fun invoke(v: String) {
        vm.edit(SchoolValueSetter(row, field, v))
    }
}
