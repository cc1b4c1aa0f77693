/*
 * Applies contentType to the item at an index, and an out-of-range index throws.
 */
package com.ixtator.sahagozlem.ui

class ItemContentTypeFunction(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
