/*
 * Works like NullContentType: every argument maps to null.
 */
package com.ixtator.sahagozlem.ui

object NullContentTypeSecond : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
