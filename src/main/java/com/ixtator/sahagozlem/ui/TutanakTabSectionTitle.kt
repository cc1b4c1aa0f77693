/*
 * Shows a YeniDurumSection's title in the theme's titleSmall style, with 4dp of top padding
 * setting it apart from whatever sits above it.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixtator.sahagozlem.excel.YeniDurumSection

@Composable
fun TutanakTabSectionTitle(section: YeniDurumSection) {
    Text(
        section.title,
        modifier = Modifier.padding(top = 4.dp),
        style = MaterialTheme.typography.titleSmall,
    )
}
