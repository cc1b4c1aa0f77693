/*
 * Key function that returns null for every argument.
 */
package com.ixtator.sahagozlem.ui

object ChecklistItemNullKey : (Any) -> Any? {
    override fun invoke(it: Any): Any? {
        return null
    }
}
