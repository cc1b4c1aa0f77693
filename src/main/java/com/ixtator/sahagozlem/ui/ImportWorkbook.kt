package com.ixtator.sahagozlem.ui

import android.net.Uri

import com.ixtator.sahagozlem.excel.WorkbookDoc

/** [uri]'deki çalışma kitabını içe aktarır. */
internal fun importWorkbook(model: SahaViewModel, uri: Uri): WorkbookDoc = model.store.import(uri)
