/*
 * Builds an edit callback that stores each typed value through vm.edit and setYeniDurum.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.YeniDurumItem

fun TutanakTabYeniDurumEdit(vm: SahaViewModel, item: YeniDurumItem): (String) -> Unit =
    { v -> vm.edit { it.setYeniDurum(item, v) } }
