/*
 * Runs the update lookup on the IO dispatcher, then either publishes the found version or reports
 * that the app is current.
 */
package com.ixtator.sahagozlem.ui

import android.app.Application
import android.content.SharedPreferences

import com.ixtator.sahagozlem.data.Guncelleme

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Güncelleme denetler. [zorla] ise [prefs]'teki ertelenen sürümü yok sayar
 * ve uygulama güncelse bilgi mesajı verir.
 */
internal suspend fun checkForUpdate(
    model: SahaViewModel,
    zorla: Boolean,
    prefs: SharedPreferences,
    app: Application,
) {
    val surum = withContext(Dispatchers.IO) { Guncelleme.denetle(app) }
    // An unforced check hides a version whose kod matches the postponed one, so a stored 12 and a
    // found 12 show nothing.
    if (surum != null && (zorla || prefs.getLong("ertelenen_kod", 0L) != surum.kod)) {
        model._yeniSurum.value = surum
    } else if (zorla && surum == null) {
        model.message("Uygulama güncel")
    }
}
