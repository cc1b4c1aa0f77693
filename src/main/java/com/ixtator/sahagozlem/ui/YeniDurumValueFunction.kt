/*
 * Wraps a YeniDurumItem so that a SahaRepository can be asked for its yeni durum value through a
 * plain function type.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.SahaRepository
import com.ixtator.sahagozlem.excel.YeniDurumItem

class YeniDurumValueFunction(private val item: YeniDurumItem) : (SahaRepository) -> String {
    override fun invoke(repo: SahaRepository): String {
        return repo.yeniDurumValue(item)
    }
}
