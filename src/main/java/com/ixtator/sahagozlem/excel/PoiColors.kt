/*
 * Turns a POI workbook colour into an opaque 0xAARRGGBB integer, or null. argb takes one of two
 * paths: a colour with no explicit RGB that is indexed or unthemed is looked up in the built-in
 * palette and tinted here, while an RGB or themed colour uses POI's own tinted bytes. Any
 * exception becomes null.
 */
package com.ixtator.sahagozlem.excel

import org.apache.poi.xssf.usermodel.XSSFColor

/**
 * [XSSFColor] değerinden opak ARGB tamsayı çıkarır; çözülemezse null döner.
 */
object PoiColors {

    /**
     * isFont lets index 64 and automatic colours resolve to black for text, while for fills they
     * stay null.
     */
    fun argb(c: XSSFColor?, isFont: Boolean = false): Int? {
        if (c == null) return null
        return try {
            val ct = c.ctColor
            val hasRgb = ct.isSetRgb
            val hasTheme = c.isThemed
            if (!hasRgb && (!hasTheme || c.isIndexed)) {
                if (c.isIndexed) {
                    val idx = c.indexed.toInt()
                    val rgb = if (idx in PALETTE.indices) PALETTE[idx]
                    else when (idx) {
                        // 64: sistem ön plan rengi, yalnızca yazı tipi için siyah kabul edilir
                        64 -> if (isFont) 0 else return null
                        65 -> 0xFFFFFF
                        else -> return null
                    }
                    // Tint is read from the XML only when it is set, and zero leaves the channels
                    // untouched.
                    return applyTint(rgb, if (ct.isSetTint) ct.tint else 0.0)
                }
                if (c.isAuto && isFont) return opaque(0, 0, 0)
                return null
            }
            // Only the last three bytes are used, so a four-byte ARGB array drops its leading
            // alpha and the result is always fully opaque.
            val bytes = c.rgbWithTint ?: c.rgb ?: return null
            if (bytes.size < 3) return null
            val off = bytes.size - 3
            opaque(bytes[off].toInt() and 0xFF, bytes[off + 1].toInt() and 0xFF, bytes[off + 2].toInt() and 0xFF)
        } catch (_: Throwable) {
            null
        }
    }

    private fun applyTint(rgb: Int, tint: Double): Int {
        var r = (rgb shr 16) and 0xFF
        var g = (rgb shr 8) and 0xFF
        var b = rgb and 0xFF
        if (tint != 0.0) {
            r = tintChannel(tint, r).coerceIn(0, 255)
            g = tintChannel(tint, g).coerceIn(0, 255)
            b = tintChannel(tint, b).coerceIn(0, 255)
        }
        return opaque(r, g, b)
    }

    /**
     * A positive tint moves a channel toward 255 and a negative one toward 0: channel 100 with
     * tint 0.5 gives 100 + 155 * 0.5 = 177, and with tint -0.5 gives 50.
     */
    private fun tintChannel(tint: Double, c: Int): Int =
        if (tint > 0) (c + (255 - c) * tint).toInt()
        else (c * (1 + tint)).toInt()

    /**
     * Forces alpha to 0xFF, so callers must pass channels already within 0..255.
     */
    private fun opaque(r: Int, g: Int, b: Int): Int =
        0xFF000000.toInt() or (r shl 16) or (g shl 8) or b

    /** Excel'in varsayılan indeksli paleti. */
    private val PALETTE = intArrayOf(
        0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
        0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
        0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
        0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
        0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
        0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
        0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
        0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333
    )
}
