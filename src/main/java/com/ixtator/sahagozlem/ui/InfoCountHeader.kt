/*
 * Lazy-list header that shows a fixed label followed by grup, in primary color with titleSmall
 * style and 6 dp of top padding.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * As a data class, two headers with the same grup are equal.
 */
data class InfoCountHeader(
    private val grup: String
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(
            "Çalışan sayısı – $grup",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.padding(top = 6.dp)
        )
    }
}
