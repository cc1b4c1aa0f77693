/*
 * Reads one row's stored status index, which MebbisItemRow maps back to a label through the
 * group's status list.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.MebbisItem
import com.ixtator.sahagozlem.excel.SahaRepository

// Satırın kayıtlı durumunu okur.
internal class MebbisStatusReader(
    private val item: MebbisItem,
) : (SahaRepository) -> Int? {
    override fun invoke(repo: SahaRepository): Int? = repo.mebbisStatus(item.row)
}
