/*
 * Wraps each edited string in a TutanakValueSetter for the fixed field and passes it to the view
 * model.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.TutanakField

class TutanakEditAction(
    private val vm: SahaViewModel,
    private val field: TutanakField
) : (String) -> Unit {
    override fun invoke(v: String) {
        vm.edit(TutanakValueSetter(field, v))
    }
}
