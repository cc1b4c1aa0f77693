/*
 * One text field for a workbook value. The keyboard and line count follow the field's kind, and
 * every change is passed on at once, so the value reaches the workbook as it is typed. With
 * editMode false the field is shown disabled (read-only).
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.ixtator.sahagozlem.excel.FieldKind

/** Alan düzenleyici; her değişiklik [onChanged] ile hemen dosyaya gönderilir. */
@Composable
fun FieldEditor(label: String, initialValue: String, kind: FieldKind, editMode: Boolean, onChanged: (String) -> Unit) {
    // The text starts again from initialValue whenever the caller reads a new one.
    var metin by remember(initialValue) { mutableStateOf(initialValue) }
    val cokSatir = kind == FieldKind.MULTILINE
    OutlinedTextField(
        value = metin,
        onValueChange = { metin = it; onChanged(it) },
        label = { Text(label) },
        placeholder = if (kind == FieldKind.DATE) ({ Text("GG.AA.YYYY") }) else null,
        enabled = editMode,
        singleLine = !cokSatir,
        minLines = if (cokSatir) 3 else 1,
        keyboardOptions = KeyboardOptions(keyboardType = when (kind) {
            FieldKind.NUMBER, FieldKind.DATE -> KeyboardType.Number
            FieldKind.PHONE -> KeyboardType.Phone
            else -> KeyboardType.Text
        }),
        modifier = Modifier.fillMaxWidth(),
    )
}
