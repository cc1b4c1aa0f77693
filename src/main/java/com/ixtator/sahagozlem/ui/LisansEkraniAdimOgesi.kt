/*
 * Puts LisansAdimlari in a lazy list item, passing only vm so its other parameters keep their
 * defaults.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Lisans ekranindaki etkinlestirme adimlari, varsayilan ayarlarla. */
@Composable
internal fun LazyItemScope.LisansEkraniAdimOgesi(vm: SahaViewModel) {
    LisansAdimlari(vm = vm)
}
