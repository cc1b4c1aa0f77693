package com.ixtator.sahagozlem.ui

import androidx.compose.ui.graphics.vector.ImageVector

/** Bir Ayarlar bölümünün içeriği. */
data class AyarBolumu(val id: String, val baslik: String, val aciklama: String, val simge: ImageVector)
