/*
 * The Kontrol Listesi tab: the summary card, then each section's header and its questions. The
 * answers of the school's row are read through the view model on every state.version. A section
 * can be collapsed; with "only empty" on, answered questions and sections left without questions
 * are hidden.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixtator.sahagozlem.excel.ChecklistItem

/** Okulun kontrol listesi: özet, bölümler ve sorular. */
@Composable
fun ChecklistTab(vm: SahaViewModel, state: UiState, row: Int) {
    val bolumler = remember(state.version) { vm.read { it.checklist() } ?: emptyList() }
    // Every question's column with its answer ("" when unanswered).
    val answers = remember(state.version) {
        vm.read { r -> bolumler.flatMap { it.items }.associate { it.col to r.answer(row, it.col) } } ?: emptyMap()
    }
    val counts = remember(state.version) { vm.read { it.answerCounts(row) } ?: emptyMap() }
    val onlyEmpty = rememberSaveable { mutableStateOf(false) }
    val collapsed = remember { mutableStateMapOf<String, Boolean>() }
    val sectionStyle = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold)

    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item(key = "ozet") { ChecklistTabItemContent(answers, answers.values.count { it.isBlank() }, counts, onlyEmpty) }
        bolumler.forEachIndexed { b, s ->
            val sorular = if (onlyEmpty.value) s.items.filter { answers[it.col].isNullOrBlank() } else s.items
            if (sorular.isEmpty()) return@forEachIndexed
            val kapali = collapsed[s.title] == true
            item(key = "b$b") { ChecklistSectionHeader(s, answers, sectionStyle, kapali, collapsed)(this) }
            if (!kapali) {
                items(sorular.size, key = ItemKey({ (it as ChecklistItem).col }, sorular),
                    contentType = ChecklistItemContentType(ChecklistItemNullContentType, sorular)) { i ->
                    ChecklistItemContent(sorular, answers, vm, row)(this, i)
                }
            }
        }
    }
}
