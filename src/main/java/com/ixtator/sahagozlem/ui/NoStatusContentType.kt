/*
 * Ignores its argument and returns null as every status item's content type.
 */
package com.ixtator.sahagozlem.ui

internal object NoStatusContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
