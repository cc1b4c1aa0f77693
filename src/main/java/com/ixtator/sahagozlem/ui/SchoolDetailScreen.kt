/*
 * One school's screen: schoolDetailTopBar (top bar and tabs) above schoolDetailBody (the selected
 * tab). The school is read through the view model on every state.version, so the title follows
 * the name as it is typed. The delete confirmation (OkulSilOnayi) asked for by the Bilgiler tab
 * clears the school's row and goes back. The title, back icon and actions of the top bar are
 * defined here.
 */
package com.ixtator.sahagozlem.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.text.font.FontWeight
import com.ixtator.sahagozlem.excel.Sayfa
import com.ixtator.sahagozlem.excel.School

/** Okul ekranı: Bilgiler, Kontrol Listesi ve Tutanak sekmeleri. */
@Composable
fun SchoolDetailScreen(
    vm: SahaViewModel,
    state: UiState,
    row: Int,
    sekme: Int,
    onBack: () -> Unit,
    onOpenOneriler: () -> Unit,
    onOpenSheet: (String) -> Unit,
    onOpenPdf: (String) -> Unit,
) {
    val host = remember { SnackbarHostState() }
    MessageEffect(vm, state, host)
    val tab = rememberSaveable { mutableStateOf(sekme) }
    val confirmDelete = remember { mutableStateOf(false) }
    val school = remember(state.version) { vm.read { it.school(row) } } ?: return

    Scaffold(
        topBar = { schoolDetailTopBar(tab, school, onBack, vm, state, onOpenSheet, row, onOpenPdf) },
        snackbarHost = { SnackbarHost(host) },
    ) { pad ->
        schoolDetailBody(pad, vm, state, row, onOpenOneriler, onOpenSheet, onOpenPdf, tab, confirmDelete)
    }

    if (confirmDelete.value) {
        OkulSilOnayi(school, onDismiss = { confirmDelete.value = false }) {
            confirmDelete.value = false
            vm.edit { it.clearSchool(row) }
            onBack()
        }
    }
}

/** Üst bant başlığı: okulun adı, altında numarası ve ilçesi. */
@Composable
fun schoolDetailTitle(school: School) {
    Column {
        FitText(school.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Text("No ${school.no}" + if (school.ilce.isNotBlank()) " · ${school.ilce}" else "",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onPrimary.copy(alpha = .8f))
    }
}

@Composable
fun schoolDetailBackIcon(back: () -> Unit) = BackIcon(back)

/** Kaydet ve dosya menüsü ("PDF oluştur", "Excel görünümü"). */
@Composable
fun schoolDetailActions(vm: SahaViewModel, state: UiState, openExcel: (String) -> Unit, row: Int, openPdf: (String) -> Unit) {
    SaveAction(vm, state)
    FileMenu(vm, null, listOf(
        "PDF oluştur" to { vm.makePdf(row) { openPdf(it.absolutePath) } },
        "Excel görünümü" to { openExcel(Sayfa.OKUL) },
    ))
}
