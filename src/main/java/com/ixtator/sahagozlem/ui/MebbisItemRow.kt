/*
 * Draws one MEBBİS question row in a lazy list. It reads the stored status index through the view
 * model, turns that index into a label, and sends selections back as edits.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ixtator.sahagozlem.excel.MebbisGroup
import com.ixtator.sahagozlem.excel.MebbisItem

// MEBBİS soru satırı; kayıtlı durum sürüm değişince yeniden okunur.
internal class MebbisItemRow(
    private val items: List<*>,
    private val state: UiState,
    private val group: MebbisGroup,
    private val vm: SahaViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Every index routed here must hold a MebbisItem, or the cast throws ClassCastException.
        val item = items[i] as MebbisItem
        val status =
            androidx.compose.runtime.remember(state.version) {
                vm.read(
                    MebbisStatusReader(item),
                )
            }
        AnswerRow(
            item.label,
            status?.let { group.statuses[it] } ?: "",
            group.statuses,
            onSelect = androidx.compose.runtime.remember(vm, item, group) {
                MebbisStatusSelector(vm, item, group)
            },
        )
    }
}
