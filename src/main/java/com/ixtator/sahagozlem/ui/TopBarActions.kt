/*
 * The top bar's shared pieces: one back arrow and one set of actions (save and the file menu).
 * UstBantEylemleri is the same actions under the settings screens' name.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Geri oku; eylem dalga gecikmesinden sonra çalışır. */
@Composable
fun BackIcon(back: () -> Unit) {
    IconButton(onClick = { dalgadanSonra(back) }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Geri")
    }
}

/** Üst bant eylemleri: kaydet ve dosya menüsü. */
@Composable
fun TopBarActions(vm: SahaViewModel, state: UiState) {
    SaveAction(vm, state)
    FileMenu(vm, null)
}

/** [TopBarActions] ile aynı eylemler. */
@Composable
fun UstBantEylemleri(vm: SahaViewModel, state: UiState) = TopBarActions(vm, state)
