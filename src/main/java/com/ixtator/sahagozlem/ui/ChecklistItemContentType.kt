/*
 * Turns a per-item content-type function into an index-based one through items[index]; the index
 * must be within items.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.ChecklistItem

data class ChecklistItemContentType(
    private val contentType: (ChecklistItem) -> Any?,
    private val items: List<ChecklistItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
