package com.ixtator.sahagozlem.ui

/** Dalga animasyonu ayarı. */
object DalgaAyari {
    /** Dalga animasyonundaki gecikme (ms). */
    var gecikmeMs: Long = 170L
}
