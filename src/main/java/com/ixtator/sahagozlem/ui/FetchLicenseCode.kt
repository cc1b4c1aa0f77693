package com.ixtator.sahagozlem.ui

/** Lisans kodunu sunucudan ister. */
internal fun fetchLicenseCode(model: SahaViewModel) = model.lisansYonetimi.sunucudanKodAl()
