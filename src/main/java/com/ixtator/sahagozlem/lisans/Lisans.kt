/*
 * Holds one license's device ID, issue date, optional end date and name, and answers validity and
 * days-left questions for a given day. The end day itself still counts as valid.
 */
package com.ixtator.sahagozlem.lisans

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** Lisans bilgileri: cihaz kimliği, veriliş ve bitiş tarihleri, ad. */
data class Lisans(
    val cihaz: ByteArray,        // 48-bit cihaz kimliği
    val verilis: LocalDate,      // veriliş tarihi
    val bitis: LocalDate?,       // son geçerlilik; null = süresiz
    val ad: String,
) {
    val cihazKodu: String get() = CihazKodu.bicimle(cihaz)

    /** Bitiş tarihi geçmemişse geçerli; bitiş yoksa her zaman geçerli. */
    fun gecerliMi(bugun: LocalDate): Boolean = bitis == null || !bugun.isAfter(bitis)

    /** Bitişe kalan gün (null = süresiz). */
    fun kalanGun(bugun: LocalDate): Long? =
        bitis?.let { ChronoUnit.DAYS.between(bugun, it) }

    /**
     * Compares the device bytes by content, since the generated data-class equals would compare
     * array references.
     */
    override fun equals(other: Any?): Boolean = other is Lisans &&
        cihaz.contentEquals(other.cihaz) && verilis == other.verilis &&
        bitis == other.bitis && ad == other.ad

    /**
     * Hashes only the device bytes and name, a subset of what equals checks, so equal licenses
     * always hash alike.
     */
    override fun hashCode(): Int = cihaz.contentHashCode() * 31 + ad.hashCode()
}
