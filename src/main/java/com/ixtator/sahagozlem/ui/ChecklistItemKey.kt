/*
 * Turns a per-item key function into an index-based one through items[index]; the index must be in
 * range.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.ChecklistItem

private data class ChecklistItemKey(
    private val key: (ChecklistItem) -> Any?,
    private val items: List<ChecklistItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
