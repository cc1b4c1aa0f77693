/*
 * Content-type function that returns null for every argument.
 */
package com.ixtator.sahagozlem.ui

object ChecklistItemNullContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? {
        return null
    }
}
