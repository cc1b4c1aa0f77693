/*
 * Helpers that pass work to other apps through Android intents: a chooser for sending a file as a
 * FileProvider content URI with read permission, and the dialer for a cleaned phone number.
 */
package com.ixtator.sahagozlem.ui

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** Dosyayı paylaşım seçicisi üzerinden başka bir uygulamayla paylaşır. */
fun shareFile(context: Context, file: File, mime: String, title: String) {
    // The authority is the package name plus ".files" and must match a declared FileProvider,
    // otherwise getUriForFile throws.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", file)
    val send = Intent(Intent.ACTION_SEND).apply {
        type = mime
        putExtra(Intent.EXTRA_STREAM, uri)
        // Underscores become spaces, so "Saha_Rapor.xlsx" gives the subject "Saha Rapor".
        putExtra(Intent.EXTRA_SUBJECT, file.nameWithoutExtension.replace('_', ' '))
        clipData = android.content.ClipData.newRawUri(file.name, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(send, title))
}

/** Numarayı çevirici ekranında açar. Çağrı izni gerektirmez. */
fun dialNumber(context: Context, phone: String): Boolean {
    // Only digits and '+' survive, so "0 (532) 123-45-67" becomes "05321234567"; fewer than 7
    // returns false.
    val digits = phone.filter { it.isDigit() || it == '+' }
    if (digits.length < 7) return false
    // Önünde 0 ya da + yoksa ve 10 haneyse başına 0 ekle.
    val withZero = if (!digits.startsWith("0") && !digits.startsWith("+") && digits.length == 10)
        "0$digits" else digits
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$withZero"))
    // A failed start, such as no dialer app, yields false instead of an exception.
    return runCatching { context.startActivity(intent) }.isSuccess
}
