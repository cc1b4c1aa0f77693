/*
 * Draws the header row of one checklist section in a lazy list. The row shows the section title, a
 * filled/total count and a toggle button. The count uses the same column-keyed answers map as the
 * item rows. The button writes to `collapsed`, a snapshot map keyed by section title, so any
 * composable reading that map recomposes when the section is toggled.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixtator.sahagozlem.excel.ChecklistSection

data class ChecklistSectionHeader(
    private val section: ChecklistSection,
    private val answers: Map<Int, String>,
    private val sectionStyle: TextStyle,
    private val isCollapsed: Boolean,
    private val collapsed: SnapshotStateMap<String, Boolean>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // An item counts as filled only when its column has a non-null, non-blank answer; for
        // example, 5 items with 3 answered give "3/5".
        val doldurulan = section.items.count { !answers[it.col].isNullOrBlank() }

        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The weight(1f) modifier lets the title take the leftover width, so the count and
            // button stay at the end; long titles are cut to one line.
            Text(
                section.title,
                modifier = Modifier.weight(1f),
                style = sectionStyle,
                color = MaterialTheme.colorScheme.primary,
                maxLines = 1
            )
            // When the count is below the total it is drawn bold in turuncu, and once every item
            // is filled it switches to onSurface at normal weight.
            Text(
                "$doldurulan/${section.items.size}",
                style = MaterialTheme.typography.labelMedium,
                color = if (doldurulan < section.items.size) Turuncu else MaterialTheme.colorScheme.onSurface,
                fontWeight = if (doldurulan < section.items.size) FontWeight.Bold else FontWeight.Normal
            )

            // The lambda writes the negation of the isCollapsed value it captured, so remember
            // must be keyed on isCollapsed; otherwise a stale lambda would keep writing the same
            // value.
            val onClick =
                remember(section, isCollapsed) { { collapsed[section.title] = !isCollapsed } }

            IconButton(onClick = onClick) { ChecklistTabCollapseIcon(isCollapsed) }
        }
    }
}
