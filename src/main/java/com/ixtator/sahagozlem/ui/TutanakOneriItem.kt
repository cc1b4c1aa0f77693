/*
 * Draws a card that summarises the selected suggestions: a header with the selected count, a
 * button that passes openOneriler to dalgadanSonra, and the suggestion text. The class only
 * carries these three values, and OneriItem is an extension on LazyItemScope, so it can be called
 * only inside a lazy list item.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

class TutanakOneriItem(
    private val oneriText: String,
    private val oneriCount: Int,
    private val openOneriler: () -> Unit
) {

    @Composable
    fun LazyItemScope.OneriItem() {
        Card(elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)) {
            Column(Modifier.padding(12.dp).fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Tespit \u2013 \u00d6neriler ($oneriCount se\u00e7ili)",
                        Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                    // remember is keyed on openOneriler, so the same click lambda is kept across
                    // recompositions until a different callback is passed in.
                    Button(onClick = remember(openOneriler) { { dalgadanSonra(openOneriler) } }) { Text("Seç") }
                }
                // Blank or whitespace-only text skips both the spacer and the text, leaving only
                // the header row.
                if (oneriText.isNotBlank()) {
                    Spacer(Modifier.height(6.dp))
                    // Long suggestion text is cut at eight lines with an ellipsis.
                    Text(oneriText, style = MaterialTheme.typography.bodySmall,
                        maxLines = 8, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
