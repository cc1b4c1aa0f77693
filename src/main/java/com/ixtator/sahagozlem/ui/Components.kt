/*
 * Shared Compose pieces for the app's screens: the top bar's save button, colours and height, an
 * overflow menu with export, import and reset, a bridge that shows view-model messages as
 * snackbars, a compact search field, shrinking single-line text, and tab and segmented selectors.
 * Menu, back and settings actions go through dalgadanSonra, so they run after the configured delay
 * on the main looper rather than inside the click. FileMenu shows a settings button only when a
 * parent provides LocalOpenSettings. MessageEffect clears each message through vm.message(null)
 * once it has been shown. UniformTabRow and uniformTitleStyle both measure label text first and
 * derive one shared scale, so all labels shrink together.
 */
package com.ixtator.sahagozlem.ui

import android.os.Handler
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.unit.sp
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.LocalContentColor
import kotlin.math.max

/**
 * One handler on the main looper, shared by every dalgadanSonra call, so delayed actions always
 * run on the UI thread.
 */
private val mainHandler = Handler(Looper.getMainLooper())

/**
 * Dalga gecikmesi ayarlıysa eylemi ana iş parçacığında o süre kadar geciktirerek,
 * değilse hemen çalıştırır.
 */
fun dalgadanSonra(action: () -> Unit) {
    // The delay is read on every call, so a change to DalgaAyari.gecikmeMs applies from the next
    // click onward.
    val ms = DalgaAyari.gecikmeMs
    // Zero or a negative delay runs the action at once on the calling thread; a positive one posts
    // it to the main looper, for example 150 runs it about 150 ms later.
    if (ms <= 0L) action() else mainHandler.postDelayed({ action() }, ms)
}

/**
 * Ayarlar ekranını açmak için kompozisyon boyunca yayılan bağ; sağlanmamışsa null.
 */
val LocalOpenSettings = staticCompositionLocalOf<((String?) -> Unit)?> { null }

/** Ortak "Kaydet" (disket) simgesi; ilk kullanımda bir kez oluşturulur. */
val KaydetSimgesiOrtak: ImageVector by lazy {
    // Built once through lazy and shared by every SaveAction; the black fill does not decide the
    // shown colour, because Icon applies its tint over the vector.
    ImageVector.Builder(
        name = "Kaydet",
        defaultWidth = 24.dp, defaultHeight = 24.dp,
        viewportWidth = 24f, viewportHeight = 24f
    ).addPath(
        pathData = addPathNodes(
            "M17,3H5c-1.11,0 -2,0.9 -2,2v14c0,1.1 0.89,2 2,2h14c1.1,0 2,-0.9 2,-2V7l-4,-4zM12,19c-1.66," +
            "0 -3,-1.34 -3,-3s1.34,-3 3,-3 3,1.34 3,3 -1.34,3 -3,3zM15,9H5V5h10v4z"
        ),
        fill = SolidColor(Color.Black)
    ).build()
}

/**
 * Üst bandın kaydet düğmesi; [onlyWhenDirty] ise yalnız kaydedilmemiş değişiklik
 * varken etkindir.
 */
@Composable
fun SaveAction(vm: SahaViewModel, state: UiState, onlyWhenDirty: Boolean = true) {
    // With onlyWhenDirty false the button is always enabled; with the default true it is enabled
    // only while state.dirty is set.
    val etkin = !onlyWhenDirty || state.dirty
    IconButton(onClick = { vm.save() }, enabled = etkin) {
        // A disabled button draws its icon at 0.38 alpha over onPrimary, so it stays visible but
        // looks inactive on the blue bar.
        Icon(
            KaydetSimgesiOrtak,
            contentDescription = "Kaydet",
            tint = MaterialTheme.colorScheme.onPrimary.copy(alpha = if (etkin) 1f else 0.38f)
        )
    }
}

/**
 * Yazı tipi ölçeği büyüdükçe üst bandın standart 64 dp yüksekliğini ölçekler
 * (en az 64 dp).
 */
@Composable
fun ustBantYuksekligi(): Dp {
    // The font scale is damped by 0.95 and floored at 1: at fontScale 1.0 the product is 0.95, so
    // the result is 64 dp; at 1.3 it is 1.235, giving about 79 dp. Growth starts only above about
    // 1.053.
    val olcek = max(1f, LocalDensity.current.fontScale * 0.95f)
    return (olcek * 64f).dp
}

/**
 * Üst çubuk renkleri: ana renk (mavi) zemin üzerinde onPrimary başlık ve simgeler.
 */
@Composable
fun maviUstBant(): TopAppBarColors {
    // Container and all content slots get a matching primary/onPrimary pair, so title, navigation
    // and action icons share one contrasting colour.
    val mavi = MaterialTheme.colorScheme.primary
    val beyaz = MaterialTheme.colorScheme.onPrimary
    return TopAppBarDefaults.topAppBarColors(
        containerColor = mavi,
        navigationIconContentColor = beyaz,
        titleContentColor = beyaz,
        actionIconContentColor = beyaz
    )
}

/**
 * Üst çubuktaki "Fazlalıklar" açılır menüsü. Her ekran [items] ile kendine özel
 * kalemleri ekler; dışa aktarma, geri ve yönetim eylemleri burada ortaktır.
 * [showAdmin]=false ise yönetim eylemleri (İçe Aktar, Sıfırla) gizlenir.
 */
@Composable
fun FileMenu(
    vm: SahaViewModel,
    onBack: (() -> Unit)?,
    items: List<Pair<String, () -> Unit>> = emptyList(),
    showAdmin: Boolean = true
) {
    val context = LocalContext.current
    // open drives the dropdown; confirmReset sits outside the menu so the dialog still shows after
    // the menu has closed.
    var open by remember { mutableStateOf(false) }
    var confirmReset by remember { mutableStateOf(false) }

    // Asks the user where to create a macro-enabled workbook; a cancelled picker returns null,
    // which is ignored.
    val export = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/vnd.ms-excel.sheet.macroEnabled.12")
    ) { uri -> if (uri != null) vm.exportTo(uri) }
    // Import accepts only the same macro-enabled workbook type; as with export, a null uri from a
    // cancelled picker does nothing.
    val import = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) vm.import(uri)
    }

    // Ayarlar bağı sağlanmışsa menünün yanında ayarlar düğmesi gösterilir.
    LocalOpenSettings.current?.let { openSettings ->
        IconButton(onClick = { dalgadanSonra { openSettings(null) } }) {
            Icon(Icons.Default.Settings, contentDescription = "Ayarlar")
        }
    }

    // The Box anchors the dropdown to the menu button so the menu opens at its position.
    Box {
        IconButton(onClick = { open = true }) {
            Icon(Icons.Default.Menu, contentDescription = "Fazlalıklar")
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Caller items come first; each closes the menu at once, while its action runs only
            // after the delay.
            items.forEach { (etiket, eylem) ->
                DropdownMenuItem(text = { Text(etiket) }, onClick = {
                    open = false; dalgadanSonra { eylem() }
                })
            }
            // The divider is always drawn, even when items is empty and nothing sits above it.
            HorizontalDivider()
            // Export launches at once with no delay and suggests the file name saha.xlsm.
            DropdownMenuItem(text = { Text("Dışa Aktar") }, onClick = {
                open = false
                export.launch("saha.xlsm")
            })
            if (showAdmin) {
                DropdownMenuItem(text = { Text("İçe Aktar") }, onClick = {
                    open = false
                    import.launch(arrayOf("application/vnd.ms-excel.sheet.macroEnabled.12"))
                })
                // This only raises the confirmation flag; vm.resetToTemplate runs solely from the
                // dialog's confirm button.
                DropdownMenuItem(text = { Text("Sıfırla") }, onClick = {
                    open = false
                    confirmReset = true
                })
            }
            // The back entry exists only when onBack is non-null and, like screen items, runs
            // after the delay.
            if (onBack != null) {
                DropdownMenuItem(text = { Text("Geri") }, onClick = {
                    open = false; dalgadanSonra { onBack() }
                })
            }
        }
    }

    // Dismissing by tapping outside or pressing İptal only clears the flag, so nothing is reset.
    if (confirmReset) {
        AlertDialog(
            onDismissRequest = { confirmReset = false },
            title = { Text("Şablona dön") },
            text = { Text("Tüm değişiklikler silinecek (yedekler korunur). Emin misiniz?") },
            confirmButton = {
                TextButton(onClick = { confirmReset = false; vm.resetToTemplate() }) {
                    Text("Sıfırla", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { confirmReset = false }) { Text("İptal") } }
        )
    }
}

/**
 * VM mesajı varsa snackbar olarak gösterir, ardından mesajı temizler.
 * Uzun mesajlara (>40 karakter) kapatma düğmesi eklenir ve Uzun süresi verilir,
 * böylece tam metin okunabilir.
 */
@Composable
fun MessageEffect(vm: SahaViewModel, state: UiState, host: SnackbarHostState) {
    // Keyed on the message, so a new text restarts the effect and cancels a snackbar still being
    // shown; that cancelled run never reaches its clear call.
    LaunchedEffect(state.message) {
        state.message?.let {
            // A 41-character message gets a dismiss button and the long duration; one of exactly
            // 40 gets the short one with no button.
            val uzun = it.length > 40
            host.showSnackbar(
                message = it,
                withDismissAction = uzun,
                duration = if (uzun) SnackbarDuration.Long else SnackbarDuration.Short
            )
            // Runs only after showSnackbar returns. Clearing to null lets the same text shown
            // again later count as a new key; the null run does nothing.
            vm.message(null)
        }
    }
}

/** Yuvarlak köşeli küçük arama alanı; boşken yer tutucu, doluyken temizleme düğmesi gösterir. */
@Composable
fun CompactSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier
) {
    // Read up front because BasicTextField needs an explicit colour in its text style to match the
    // surface.
    val yaziRengi = MaterialTheme.colorScheme.onSurface
    // At the 44 dp minimum height, the 22 dp corner radius is half the height, so the field has
    // fully round ends.
    androidx.compose.material3.Surface(
        modifier = modifier.heightIn(min = 44.dp),
        shape = androidx.compose.foundation.shape.RoundedCornerShape(22.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)
    ) {
        Row(
            modifier = Modifier.padding(start = 12.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Default.Search,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.width(8.dp))
            // Placeholder and field share one Box; the placeholder lies under the field and is
            // drawn only while value is empty.
            Box(Modifier.weight(1f).padding(vertical = 10.dp)) {
                if (value.isEmpty()) {
                    Text(
                        placeholder,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodyMedium.copy(color = yaziRengi),
                    cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // Clearing sends an empty string through onValueChange, so the caller's state decides
            // whether the field empties; when empty, a spacer keeps the end padding.
            if (value.isNotEmpty()) {
                IconButton(onClick = { onValueChange("") }, modifier = Modifier.size(36.dp)) {
                    Icon(
                        Icons.Default.Close,
                        contentDescription = "Aramayı temizle",
                        modifier = Modifier.size(18.dp)
                    )
                }
            } else {
                Spacer(Modifier.width(8.dp))
            }
        }
    }
}

/**
 * Tek satır metin; sığmazsa [minSp] boyutuna kadar kademeli küçülür, yine de
 * sığmazsa üç noktayla kısaltılır.
 */
@Composable
fun FitText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = LocalContentColor.current,
    fontWeight: FontWeight? = null,
    minSp: Float = 10f
) {
    // Explicit color and fontWeight override those in style; a null fontWeight keeps the style's
    // own weight.
    val birlesik = style.merge(TextStyle(color = color, fontWeight = fontWeight))
    // A style with no font size falls back to 16 sp as the largest size auto-sizing may use.
    val taban = if (birlesik.fontSize.isUnspecified) 16.sp else birlesik.fontSize
    // Step-based auto-sizing searches between taban and minSp in 0.5 sp steps for a size that
    // fits; from 16 sp down to 10 sp that is 13 sizes, and only at 10 sp does the ellipsis cut in.
    BasicText(
        text = text,
        modifier = modifier,
        style = birlesik,
        maxLines = 1,
        softWrap = false,
        overflow = TextOverflow.Ellipsis,
        autoSize = TextAutoSize.StepBased(minFontSize = minSp.sp, maxFontSize = taban, stepSize = 0.5.sp)
    )
}

/**
 * Sekme çubuğu: her sekme etiket genişliğiyle orantılı ağırlık alır; etiketler
 * toplamları satıra sığacak şekilde tek bir ölçekle küçültülür.
 */
@Composable
fun UniformTabRow(titles: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    // BoxWithConstraints supplies maxWidth, so the scale follows the width the row actually
    // receives.
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val measurer = androidx.compose.ui.text.rememberTextMeasurer()
        val density = androidx.compose.ui.platform.LocalDensity.current
        val baseStyle = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Medium)
        // Tüm etiketlerin toplam genişliği satıra sığacak şekilde tek bir ölçek.
        val widths = titles.map {
            // These widths are not remembered, so every label is measured again on each
            // recomposition.
            measurer.measure(it, baseStyle, softWrap = false, maxLines = 1).size.width.toFloat()
        }
        val paddingPx = with(density) { 20.dp.toPx() }
        // The width left after 20 dp per tab, kept at 92%: at 360 dp with 3 tabs and density 2,
        // that is 300 dp, 600 px, then 552 px.
        val available = with(density) { (maxWidth - 20.dp * titles.size).toPx() } * 0.92f
        val total = widths.sum()
        // Labels are never enlarged, and an all-empty total keeps scale at 1, which avoids
        // dividing by zero; 690 px of labels in 552 px gives 0.8.
        val scale = if (total <= available || total == 0f) 1f else available / total
        // The 2 sp cut applies even at scale 1: a 22 sp base gives 20 sp unscaled, or 15.6 sp at
        // 0.8.
        val labelStyle = baseStyle.copy(fontSize = (baseStyle.fontSize.value * scale - 2).sp)

        Column(Modifier.fillMaxWidth()) {
            Row(Modifier.fillMaxWidth()) {
                titles.forEachIndexed { i, title ->
                    val isSelected = i == selected
                    // Hücre ağırlığı: etiket genişliği artı ölçeğe göre düzeltilmiş kenar payı.
                    val cellWidth = widths[i] + paddingPx / scale.coerceAtLeast(0.01f)
                    Box(
                        modifier = Modifier
                            .weight(cellWidth)
                            .clickable { onSelect(i) }
                            .padding(top = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                title,
                                color = if (isSelected) MaterialTheme.colorScheme.primary
                                        else MaterialTheme.colorScheme.onSurfaceVariant,
                                style = labelStyle,
                                maxLines = 1,
                                softWrap = false
                            )
                            // Seçili sekmenin altında üstü yuvarlatılmış çubuk; seçili
                            // değilse aynı yükseklik korunsun diye şeffaf.
                            Spacer(Modifier.height(10.dp))
                            // The bar is always laid out at 3 dp and only its colour changes, so
                            // selected and unselected tabs keep the same height.
                            Box(
                                Modifier
                                    .fillMaxWidth(0.8f)
                                    .height(3.dp)
                                    .background(
                                        if (isSelected) MaterialTheme.colorScheme.primary
                                        else Color.Transparent,
                                        RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp)
                                    )
                            )
                        }
                    }
                }
            }
            // Sekmelerin altında tam genişlikte ayırıcı çizgi.
            HorizontalDivider()
        }
    }
}

/**
 * Bitişik parçalı tek seçimli seçici; [selected] seçili seçeneğin dizinidir.
 */
@Composable
fun SegmentedChoice(
    options: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // A selected index outside the options leaves every segment unselected.
    SingleChoiceSegmentedButtonRow(modifier = modifier) {
        options.forEachIndexed { i, label ->
            SegmentedButton(
                selected = selected == i,
                onClick = { onSelect(i) },
                shape = SegmentedButtonDefaults.itemShape(index = i, count = options.size),
                icon = {}, // seçili düğmede onay işareti gösterme
                label = {
                    Text(
                        label,
                        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                        maxLines = 1,
                        softWrap = false,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            )
        }
    }
}

/**
 * En geniş başlık [available] genişliğine sığacak şekilde küçültülmüş yazı stili döndürür.
 */
@Composable
fun uniformTitleStyle(titles: List<String>, base: TextStyle, available: Dp): TextStyle {
    // The measurer is remembered across recompositions; measurement is redone only when titles,
    // base or the pixel width change.
    val measurer = androidx.compose.ui.text.rememberTextMeasurer()
    val availablePx = with(androidx.compose.ui.platform.LocalDensity.current) { available.toPx() }
    val widest = remember(titles, base, availablePx) {
        // An empty list gives 0, which the check below turns into scale 1.
        titles.maxOfOrNull { measurer.measure(it, base, softWrap = false, maxLines = 1).size.width }?.toFloat() ?: 0f
    }
    // Like the tab row, this only shrinks: a widest title of 300 px in 240 px gives 0.8, so a 20
    // sp base becomes 16 sp.
    val scale = if (widest <= availablePx || widest == 0f) 1f else availablePx / widest
    return base.copy(fontSize = base.fontSize * scale)
}
