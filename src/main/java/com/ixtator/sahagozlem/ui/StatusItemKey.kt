/*
 * Uses the same index-to-key mapping as ItemKey, and an out-of-range index throws.
 */
package com.ixtator.sahagozlem.ui

internal class StatusItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
