/*
 * Adapts a selected label, or null, into a view model edit by wrapping it with this row's item and
 * group.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.MebbisGroup
import com.ixtator.sahagozlem.excel.MebbisItem

// Seçimi vm.edit ile kaydeder.
internal class MebbisStatusSelector(
    private val vm: SahaViewModel,
    private val item: MebbisItem,
    private val group: MebbisGroup,
) : (String?) -> Unit {
    override fun invoke(label: String?) {
        vm.edit(MebbisStatusEdit(item, label, group))
    }
}
