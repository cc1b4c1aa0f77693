/*
 * Derives a 6-byte device code from the SHA-256 of a prefixed ANDROID_ID and shows it as Base32 in
 * dash-joined groups of five. It also parses typed text back into bytes, dropping dashes, spaces
 * and any character outside the alphabet.
 */
package com.ixtator.sahagozlem.lisans

import java.security.MessageDigest

/**
 * 48-bit cihaz kimliği: SHA-256("SAHA-GOZETIM|" + ANDROID_ID) ilk 6 bayt.
 */
object CihazKodu {
    const val BAYT = 6

    fun ozet(androidId: String): ByteArray =
        MessageDigest.getInstance("SHA-256")
            .digest("SAHA-GOZETIM|${androidId}".toByteArray())
            .copyOf(BAYT)

    /**
     * The 10 characters become two groups, as in ABCDE-FGHJK.
     */
    fun bicimle(ozet: ByteArray): String = Base32.encode(ozet).chunked(5).joinToString("-")

    /** Kullanıcı metnini (rakam/harf, - ve boşluk kabul) 6 bayta çözer; hatalıysa null. */
    fun coz(metin: String): ByteArray? {
        val temiz = metin.uppercase().filter { Base32.gecerli(it) }
        if (temiz.length != 10) return null            // 6 bayt → 48 bit → 10 karakter
        val d = Base32.decode(temiz) ?: return null
        return if (d.size == BAYT) d else null
    }
}
