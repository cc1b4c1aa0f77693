/*
 * Draws the minutes card: a heading, an explanatory note and two equal-width buttons side by side.
 * One button hands makePdf to dalgadanSonra and the other only sets confirmClear to true. Both
 * button titles share one text style sized from the screen width, so they keep a matching size on
 * one line.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun TutanakTabCardItem(makePdf: () -> Unit, confirmClear: MutableState<Boolean>) {
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
        ),
    ) {
        Column(Modifier.padding(12.dp)) {
            Text("Tutanak", fontWeight = FontWeight.SemiBold)
            Text(
                "Okul bilgileri ve kontrol listesi tutanağa otomatik gelir. Aşağıdaki alanlar " +
                    "Excel'deki gibi tek tutanak formudur: başka bir okulun tutanağına geçince " +
                    "bu alanları o okul için yeniden doldurun.",
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(8.dp))
            // The screen width is capped at 840dp, so on wide displays the labels are sized for a
            // row no wider than that cap.
            val screenWidth = LocalConfiguration.current.screenWidthDp.dp.coerceAtMost(840.dp)
            // Removes 48dp of horizontal padding. On a 360dp screen this gives 312dp, so each
            // title gets (312 - 10) / 2 - 32 = 119dp after the 10dp gap and 32dp reserved per
            // button.
            val rowWidth = screenWidth - 24.dp - 24.dp
            // Shared label style so both button titles fit half the row width
            val twoButtonStyle = uniformTitleStyle(
                listOf("PDF oluştur", "Alanları temizle"),
                MaterialTheme.typography.labelLarge,
                (rowWidth - 10.dp) / 2 - 32.dp,
            )
            val twoButtonPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The click lambda is remembered with makePdf as its key, so a new makePdf yields
                // a new handler while recompositions with the same one reuse it.
                Button(
                    onClick = remember(makePdf) {
                        { dalgadanSonra(makePdf) }
                    },
                    modifier = Modifier.weight(1f),
                    contentPadding = twoButtonPadding,
                ) {
                    // No wrapping and a single line keep the title on one line in the shared
                    // style.
                    Text("PDF oluştur", softWrap = false, maxLines = 1, style = twoButtonStyle)
                }
                // Only raises the confirmClear flag; clearing the fields is left to whatever code
                // observes that state.
                Button(
                    onClick = remember { { confirmClear.value = true } },
                    modifier = Modifier.weight(1f),
                    contentPadding = twoButtonPadding,
                ) {
                    Text("Alanları temizle", softWrap = false, maxLines = 1, style = twoButtonStyle)
                }
            }
        }
    }
}
