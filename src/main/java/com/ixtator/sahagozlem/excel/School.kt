/*
 * Holds one school's spreadsheet row, and treats a blank name as marking the row empty.
 */
package com.ixtator.sahagozlem.excel

data class School(
    val row: Int,
    val no: Int,
    val name: String,
    val ilce: String,
    val ziyaret: String,
    val answered: Int,
    val total: Int,
    val okulTel: String = "",
    val cepTel: String = "",
    val mudur: String = ""
) {
    val isEmpty: Boolean get() = name.isBlank()
    /**
     * Rows with a blank name show a placeholder label instead.
     */
    val title: String get() = name.ifBlank { "(Boş satır)" }
}
