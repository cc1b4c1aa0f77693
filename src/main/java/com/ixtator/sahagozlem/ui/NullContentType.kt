/*
 * Maps every argument to null, and the input is never examined.
 */
package com.ixtator.sahagozlem.ui

object NullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
