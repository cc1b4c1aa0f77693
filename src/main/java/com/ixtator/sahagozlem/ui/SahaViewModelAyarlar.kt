/*
 * Extension that writes a tutanak header line from the settings screen into the workbook.
 */
package com.ixtator.sahagozlem.ui

import com.ixtator.sahagozlem.excel.HeaderLine

/**
 * Tutanak başlığındaki bir satırı belge kilidi altında yazar; belge kirli işaretlenir.
 */
fun SahaViewModel.setHeaderValue(line: HeaderLine, value: String) = edit { it.setHeader(line, value) }
