/*
 * Closed set of outcomes for a license check. Only Gecerli and SuresiDolmus carry the license that
 * was read.
 */
package com.ixtator.sahagozlem.lisans

/** Bu APK'nın bu cihazdaki lisans durumu. */
sealed class Dogrulama {
    data class Gecerli(val lisans: Lisans) : Dogrulama()
    data class SuresiDolmus(val lisans: Lisans) : Dogrulama()
    object BaskaCihaz : Dogrulama()
    object Yok : Dogrulama()
    object Hatali : Dogrulama()
}
