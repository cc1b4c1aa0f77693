/*
 * One answer row shared by the checklist, MEBBİS and yeni durum lists: the question, an optional
 * "Mevcut: …" line and the options as a segmented choice whose selected segment takes the answer's
 * colour. Tapping the selected option again sends an empty string, which clears the answer. An
 * unanswered row gets an orange frame.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Soru satırı: etiket, isteğe bağlı mevcut değer satırı ve seçenekler. Seçili
 * seçeneğe yeniden dokunmak [onSelect]'e boş metin gönderir (cevap silinir).
 */
@Composable
fun AnswerRow(
    label: String,
    value: String,
    options: List<String>,
    current: String? = null,
    unanswered: Boolean = false,
    onSelect: (String) -> Unit,
) {
    val secili = options.indexOfFirst { it.equals(value.trim(), ignoreCase = true) }
    OutlinedCard(
        modifier = Modifier.fillMaxWidth(),
        border = if (unanswered) BorderStroke(2.dp, Turuncu)
            else BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(Modifier.padding(10.dp)) {
            Text(label, style = MaterialTheme.typography.bodyMedium)
            if (current != null) {
                Text(current, style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The selected segment is drawn in the answer's colour (answerColor) with white text.
            MaterialTheme(colorScheme = MaterialTheme.colorScheme.copy(
                secondaryContainer = answerColor(value), onSecondaryContainer = Color.White)) {
                SegmentedChoice(
                    options = options,
                    selected = secili,
                    onSelect = { i -> onSelect(if (i == secili) "" else options[i]) },
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                )
            }
        }
    }
}
