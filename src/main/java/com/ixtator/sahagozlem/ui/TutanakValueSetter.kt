/*
 * Holds a tutanak field and its new value so that the repository write can be deferred and run as
 * a function.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.SahaRepository
import com.ixtator.sahagozlem.excel.TutanakField

class TutanakValueSetter(
    private val field: TutanakField,
    private val value: String
) : (SahaRepository) -> Unit {
    override fun invoke(repo: SahaRepository) {
        repo.setTutanakValue(field, value)
    }
}
