/*
 * Renders one TutanakField in a lazy list. The counter in the shared clearKeyState lets a reset
 * elsewhere make every editor reload its starting value from the view model.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ixtator.sahagozlem.excel.TutanakField

class TutanakFieldItemContent(
    private val items: List<TutanakField>,
    private val vm: SahaViewModel,
    private val clearKeyState: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val f = items[index]
        val clearKey = clearKeyState.value
        // Temizleme sayacı değişince başlangıç değeri yeniden okunur.
        val initial = remember(clearKey) {
            vm.read(TutanakValueGetter(f)) ?: ""
        }
        FieldEditor(
            label = f.label,
            initialValue = initial,
            kind = f.kind,
            editMode = true,
            onChanged = remember(vm, f) {
                TutanakEditAction(vm, f)
            },
        )
    }
}
