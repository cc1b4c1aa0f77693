/*
 * Reads the school value at a fixed row. Only the field's column goes to the repository, while the
 * setter passes the whole FieldDef.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.FieldDef
import com.ixtator.sahagozlem.excel.SahaRepository

class SchoolValueGetter(
    private val row: Int,
    private val field: FieldDef
) : (SahaRepository) -> String {
    override fun invoke(repo: SahaRepository): String {
        return repo.schoolValue(row, field.col)
    }
}
