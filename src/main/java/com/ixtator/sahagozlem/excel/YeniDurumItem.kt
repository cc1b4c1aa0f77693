/*
 * Describes one editable status item with its position and choices.
 */
package com.ixtator.sahagozlem.excel

data class YeniDurumItem(val row: Int, val col: Int, val label: String, val mevcutCol: Int, val options: List<String>)
