/*
 * Index-based form of a per-item content type lambda, applied to items[index].
 */
package com.ixtator.sahagozlem.ui

internal class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
