/*
 * Renders the filter button's label, putting the count of unanswered questions into the text.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ChecklistTabEmptyCountContent(
    empty: Int
) {
    Text("Boş kalan $empty soruyu göster")
}
