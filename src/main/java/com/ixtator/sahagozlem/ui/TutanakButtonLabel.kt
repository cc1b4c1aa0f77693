/*
 * Shows a fixed "PDF oluştur" button label in dugmeStili, kept on one line.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

@Composable
fun RowScope.TutanakButtonLabel(dugmeStili: TextStyle) { Text("PDF oluştur", softWrap = false, maxLines = 1, style = dugmeStili) }
