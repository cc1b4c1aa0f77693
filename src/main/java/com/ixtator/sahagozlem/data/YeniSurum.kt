/*
 * Carries a release that denetle found newer than the installed build, for indir to download.
 */
package com.ixtator.sahagozlem.data

/**
 * boyut is 0 when the server omits it, and indir falls back to it only when the response gives no
 * length.
 */
data class YeniSurum(val surum: String, val kod: Long, val boyut: Long, val indir: String)
