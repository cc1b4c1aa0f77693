/*
 * Builds a repository edit that stores a chosen status label as its position in the group's status
 * list.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.MebbisGroup
import com.ixtator.sahagozlem.excel.MebbisItem
import com.ixtator.sahagozlem.excel.SahaRepository

// Durumu grubun durum listesindeki indeksi olarak saklar; bulunamazsa null.
internal class MebbisStatusEdit(
    private val item: MebbisItem,
    private val value: String?,
    private val group: MebbisGroup,
) : (SahaRepository) -> Unit {
    override fun invoke(repo: SahaRepository) {
        // indexOf gives -1 for an unknown label and takeIf turns that into null, so an unknown
        // label is sent as null; e.g. with statuses [A, B], the label "B" is stored as 1.
        repo.setMebbisStatus(item.row, value?.let { v -> group.statuses.indexOf(v).takeIf { index -> index >= 0 } })
    }
}
