/*
 * Draws a logo through DonenLogo, plus a full-screen loading overlay that centres it over a white
 * or translucent black backdrop while swallowing every tap.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** İSG rozeti seçeneğiyle dönen logo. */
@Composable
fun IsgLogo(size: Dp, modifier: Modifier = Modifier) {
    // The logo option is always ISG_ROZETI; callers choose only the size and modifier.
    DonenLogo(LogoSecenegi.ISG_ROZETI, size, modifier)
}

/**
 * Tam ekran yükleme katmanı: dokunuşları yutar ve ortada logoyu gösterir.
 * beyaz ise arka plan beyaz, değilse yarı saydam siyahtır.
 */
@Composable
fun YuklemeKatmani(beyaz: Boolean = false) {
    // 0x66000000 is ARGB: alpha 0x66, about 40% opacity, over black.
    val arkaplan = if (beyaz) Color.White else Color(0x66000000)
    Box(
        Modifier
            .fillMaxSize()
            .background(arkaplan)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) {},
        contentAlignment = Alignment.Center,
    ) {
        IsgLogo(size = 56.dp)
    }
}
