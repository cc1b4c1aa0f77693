/*
 * Ignores its argument and returns null, so all items share one content type.
 */
package com.ixtator.sahagozlem.ui

// items() için varsayılan içerik türü: null.
internal object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
