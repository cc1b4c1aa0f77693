package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.WorkbookDoc

/** Çalışma kitabını şablona döndürür. */
internal fun resetToTemplate(model: SahaViewModel): WorkbookDoc = model.store.resetToTemplate()
