/*
 * Captures a row, field and value so that the school write can be passed around and run later
 * against any repository.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.FieldDef
import com.ixtator.sahagozlem.excel.SahaRepository

class SchoolValueSetter(
    private val row: Int,
    private val field: FieldDef,
    private val value: String
) : (SahaRepository) -> Unit {
    override fun invoke(repo: SahaRepository) {
        repo.setSchoolValue(row, field, value)
    }
}
