/*
 * Renders a group's title as a lazy-list header. The instance itself is the item content lambda,
 * so it can be passed directly wherever a LazyItemScope content block is expected.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixtator.sahagozlem.excel.MebbisGroup

// Grup başlığı.
internal class TutanakGroupTitle(
    private val group: MebbisGroup,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The small top padding sets the header a little apart from the row above it.
        Text(group.title, Modifier.padding(top = 4.dp), style = MaterialTheme.typography.titleSmall)
    }
}
