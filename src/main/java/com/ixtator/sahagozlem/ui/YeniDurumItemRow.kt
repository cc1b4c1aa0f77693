/*
 * Draws one new-status question row. It reads the chosen answer and the current value through the
 * view model, with both reads refreshed by state.version, and passes them to AnswerRow with the
 * item's options.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ixtator.sahagozlem.excel.YeniDurumItem

// Yeni durum soru satırı; mevcut değer de gösterilir ("—" boş ya da "0" için).
internal class YeniDurumItemRow(
    private val items: List<*>,
    private val state: UiState,
    private val vm: SahaViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Every index routed here must hold a YeniDurumItem, or the cast throws.
        val item = items[i] as YeniDurumItem
        // A null read becomes an empty string, so AnswerRow always receives text.
        val value =
            remember(state.version) {
                vm.read(
                    YeniDurumValueFunction(item),
                )
            } ?: ""
        val current =
            remember(state.version) {
                vm.read(
                    MevcutValueFunction(item),
                )
            } ?: ""
        val shown = current.ifBlank { "—" }
        // For example, a current value of "" or "0" gives "Mevcut: —", while "3" gives "Mevcut:
        // 3".
        val currentText = "Mevcut: " + (if (shown != "0") shown else "—")
        // This is remembered on vm and item, so recomposition keeps a single TutanakTabYeniDurumEdit.
        val onSelect =
            remember(vm, item) {
                TutanakTabYeniDurumEdit(vm, item)
            }
        AnswerRow(item.label, value, item.options, currentText, onSelect = onSelect)
    }
}
