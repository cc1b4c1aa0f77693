package com.ixtator.sahagozlem.ui

import android.app.Application

import com.ixtator.sahagozlem.data.Guncelleme
import com.ixtator.sahagozlem.data.YeniSurum

/** Güncellemeyi indirir; ilerlemeyi [model] üzerinden bildirir. */
internal fun downloadUpdate(
    guncelleme: Guncelleme,
    app: Application,
    surum: YeniSurum,
    model: SahaViewModel,
) = guncelleme.indir(app, surum) { oran -> model._indirme.value = oran }
