package com.ixtator.sahagozlem.lisans

import java.io.ByteArrayOutputStream

/** Küçük harf hata-toleranslı Base32 (Crockford benzeri: I/L→1, O→0, U hariç). */
object Base32 {
    private const val ALFABE = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

    fun gecerli(c: Char): Boolean = ALFABE.contains(c.uppercaseChar()) || "OIL".contains(c.uppercaseChar())

    fun encode(data: ByteArray): String {
        val sb = StringBuilder()
        var buffer = 0
        var bits = 0
        for (b in data) {
            buffer = (buffer shl 8) or (b.toInt() and 0xFF)
            bits += 8
            while (bits >= 5) {
                sb.append(ALFABE[(buffer shr (bits - 5)) and 0x1F])
                bits -= 5
            }
        }
        // Pads leftover bits with zeros on the right. For example, 6 bytes are 48 bits, giving 9
        // full characters plus 3 bits, so 10 characters in all.
        if (bits > 0) sb.append(ALFABE[(buffer shl (5 - bits)) and 0x1F])
        return sb.toString()
    }

    fun decode(s: String): ByteArray? {
        val out = ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (raw in s.uppercase()) {
            val c = when (raw) { 'I','L' -> '1'; 'O' -> '0'; else -> raw }
            val idx = ALFABE.indexOf(c)
            if (idx < 0) return null
            // The 16-bit mask keeps the buffer bounded. At most 12 bits are pending before a byte
            // is written.
            buffer = ((buffer shl 5) or idx) and 0xFFFF
            bits += 5
            if (bits >= 8) {
                out.write((buffer shr (bits - 8)) and 0xFF)
                bits -= 8
            }
        }
        // Drops trailing bits under 8, which removes the zero padding that encode added. An empty
        // string gives an empty array.
        return out.toByteArray()
    }
}
