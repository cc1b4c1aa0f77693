/*
 * Draws the checklist summary block with the answered total, per-answer tallies, a hint line, and
 * a toggle between all and only unanswered questions. The toggle writes straight into the
 * caller-owned onlyEmpty state, so whoever reads that state recomposes with its filter changed.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.ChecklistTabCardContent(
    answers: Map<Int, String>,
    empty: Int,
    counts: Map<String, Int>,
    onlyEmpty: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .padding(12.dp)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        // Answered is answers.size minus empty, so empty is counted within answers; for example,
        // 20 entries with 5 empty show "15 / 20".
        Text(
            text = "Cevaplanan: ${answers.size - empty} / ${answers.size}",
            fontWeight = FontWeight.SemiBold
        )
        // Tallies are joined by three spaces on one line, so keys A and B give "A: 3   B: 1"; the
        // line is omitted when the map is empty.
        if (counts.isNotEmpty()) {
            Text(
                text = counts.entries.joinToString("   ") { "${it.key}: ${it.value}" },
                style = MaterialTheme.typography.bodySmall
            )
        }
        Text("Seçili cevaba tekrar dokunursanız silinir.", style = MaterialTheme.typography.bodySmall)

        // The toggle shows only while unanswered questions remain; otherwise a completion message
        // takes its place.
        if (empty > 0) {
            Spacer(Modifier.height(8.dp))
            // Each button offers the opposite of the current mode, with an outlined button to show
            // all again and a filled one to filter down to empty questions.
            if (onlyEmpty.value) {
                OutlinedButton(onClick = { onlyEmpty.value = false }) {
                    Text("Tüm soruları göster")
                }
            } else {
                Button(onClick = { onlyEmpty.value = true }, colors = ButtonDefaults.buttonColors(containerColor = Turuncu)) {
                    ChecklistTabEmptyCountContent(empty)
                }
            }
        } else {
            Text("Tüm sorular cevaplandı.", color = Yesil, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
        }
    }
}
