package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.WorkbookDoc

/** Çalışma kitabını depodan yükler. */
internal fun loadWorkbook(model: SahaViewModel): WorkbookDoc = model.store.load()
