/*
 * Reads one tutanak field's current value from whichever repository this function is invoked with.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.SahaRepository
import com.ixtator.sahagozlem.excel.TutanakField

class TutanakValueGetter(
    private val field: TutanakField
) : (SahaRepository) -> String {
    override fun invoke(repo: SahaRepository): String {
        return repo.tutanakValue(field)
    }
}
