/*
 * Material 3 theme that picks a light or dark scheme from the system setting, plus shared colours
 * and a mapping from answer text to colour. answerColor upper-cases with the Turkish locale so
 * lower-case 'i' maps to dotted capital I, matching the constants; unmatched or empty text is
 * grey.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import java.util.Locale

// Anlamsal cevap renkleri.
val Lacivert = Color(0xFF1F4E79)
val Yesil = Color(0xFF2E7D32)
val Kirmizi = Color(0xFFC62828)
val Turuncu = Color(0xFFEF6C00)
val Gri = Color(0xFF616161)

/**
 * Roles not listed keep the lightColorScheme defaults.
 */
private val Light = lightColorScheme(
    primary = Lacivert, onPrimary = Color.White,
    primaryContainer = Color(0xFFD3E4F5), onPrimaryContainer = Color(0xFF0B2A45),
    secondary = Color(0xFF00796B), secondaryContainer = Color(0xFFCDEBE6),
    tertiary = Color(0xFFF2B705),
    background = Color(0xFFF6F8FA), surface = Color(0xFFFCFCFD),
)
/**
 * Only four roles are overridden, with primaryContainer reusing Lacivert; the rest are
 * darkColorScheme defaults.
 */
private val Dark = darkColorScheme(
    primary = Color(0xFF9CC6EE), onPrimary = Color(0xFF0B2A45),
    primaryContainer = Lacivert,
    secondary = Color(0xFF7FD3C6),
)

@Composable
fun SahaTheme(content: @Composable () -> Unit) {
    // isSystemInDarkTheme is read during composition, so a system theme change recomposes with the
    // other scheme.
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) Dark else Light,
        content = content,
    )
}

/** Cevabin anlamina gore renk: olumlu yesil, olumsuz kirmizi, eksik turuncu, diger gri. */
fun answerColor(value: String): Color = when (value.uppercase(Locale("tr", "TR"))) {
    "YAPILDI", "VAR", "G\u00dcNCEL" -> Yesil
    "YAPILMADI", "YOK", "G\u00dcNCEL DE\u011e\u0130L" -> Kirmizi
    "EKS\u0130K" -> Turuncu
    else -> Gri
}
