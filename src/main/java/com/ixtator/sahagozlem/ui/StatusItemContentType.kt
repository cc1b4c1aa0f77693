/*
 * Looks up items[index] and passes it to the content type lambda, and an out-of-range index throws
 * IndexOutOfBoundsException.
 */
package com.ixtator.sahagozlem.ui

internal class StatusItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
