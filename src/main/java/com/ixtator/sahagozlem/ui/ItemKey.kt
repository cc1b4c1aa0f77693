/*
 * Turns a per-item key lambda into an index-based one by reading items[index] first.
 */
package com.ixtator.sahagozlem.ui

// Dizindeki öğenin anahtarını döndürür.
internal class ItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
