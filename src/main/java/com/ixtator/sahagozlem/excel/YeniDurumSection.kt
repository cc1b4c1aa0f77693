/*
 * Groups status items under a title for display or editing.
 */
package com.ixtator.sahagozlem.excel

data class YeniDurumSection(val title: String, val items: List<YeniDurumItem>)
