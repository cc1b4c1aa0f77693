/*
 * Maps a list index to the content type computed for the item at that index.
 */
package com.ixtator.sahagozlem.ui

internal class GroupItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
