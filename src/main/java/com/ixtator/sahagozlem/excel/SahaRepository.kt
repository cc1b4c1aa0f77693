/*
 * Maps a site-observation workbook onto fixed cells of its sheets, and reads and writes those
 * cells through doc. Each school sits on one row of "Okul Bilgileri", rows 2–151 (zero-based). The
 * same row index holds that school's checklist answers on "Çalışma Sayfası", so a single row
 * number ties the two sheets together. Checklist sections, field definitions, suggestion rows,
 * MEBBİS groups and new-status sections are found by scanning header cells, and each list is
 * cached on first call; only the field cache can be reset, through refreshFields. The other
 * methods read or overwrite single cells on "A4 Ön", "A4 Arka" and "Öneriler", and the clear
 * methods blank every cell the scanners found.
 */
package com.ixtator.sahagozlem.excel

import java.time.LocalDate
import java.util.Locale
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.Sheet

/**
 * Saha gözlem çalışma kitabının hücre haritası.
 */
class SahaRepository(val doc: WorkbookDoc) {

    // ── Kurum üstbilgisi satırları (yalnız kitapta bulunan sayfalar) ────
    val headerLines: List<HeaderLine> = listOf(
        HeaderLine("A4 Arka", "D1", "1. satır (T.C.)", editable = true),
        HeaderLine("A4 Arka", "D2", "2. satır (Kaymakamlık)", editable = true),
        HeaderLine("A4 Arka", "D3", "3. satır (Müdürlük)", editable = true),
        HeaderLine("A4 Arka", "D4", "4. satır (Büro)", editable = true),
        HeaderLine("A4 Arka", "D5", "5. satır (Form adı)", editable = true),
        HeaderLine("A4 Ön", "A1", "Form başlığı (tutanağın ilk sayfası)", editable = true),
    ).filter { doc.hasSheet(it.sheet) }

    // ── Saha resmi tutanağı (A4 Ön) ─────────────────────────────────────
    // Tutanakta elle doldurulan serbest metin alanları.
    val tutanakFields: List<TutanakField> = listOf(
        TutanakField("C3", "Tutanak No", FieldKind.TEXT),
        TutanakField("F10", "Ziyaret yapılış şekli (Toplantı, Saha Gözetim, Eğitim, Ortam Ölçümü…)", FieldKind.TEXT),
        TutanakField("A12", "Yapılan çalışmalar / Ortam ölçümü yapılan alanlar", FieldKind.MULTILINE),
        TutanakField("A46", "Notlar - Açıklamalar", FieldKind.MULTILINE),
        TutanakField("F54", "Bir sonraki ziyaret tarihi", FieldKind.TEXT),
    )

    // ── Çalışma Sayfası: satır 2–151 okulla hizalı ──────────────────────

    private val okul get() = doc.sheet("Okul Bilgileri")
    /**
     * These getters look the sheet up by name on every access, so no Sheet reference is held
     * between calls.
     */
    private val calisma get() = doc.sheet("Çalışma Sayfası")
    private val oneriler get() = doc.sheet("Öneriler")
    private val a4on get() = doc.sheet("A4 Ön")
    private val a4arka get() = doc.sheet("A4 Arka")

    // ── Okul listesi ─────────────────────────────────────────────────────

    fun schools(): List<School> = (FIRST_ROW..LAST_ROW).map { school(it) }

    /**
     * done counts the checklist item columns on this row of Çalışma Sayfası that hold non-empty
     * text, and total is the number of all items. When the No cell holds no number, the row minus
     * one is used, so row 2 becomes school 1. Columns 7, 6 and 5 are passed in that reverse order
     * to the last three School parameters.
     */
    fun school(r: Int): School {
        val total = checklist().sumOf { it.items.size }
        val done = checklist().sumOf { s -> s.items.count { doc.text(calisma, r, it.col).isNotEmpty() } }
        return School(
            r,
            doc.numberOrNull(okul, r, COL_NO)?.toInt() ?: (r - 1),
            doc.text(okul, r, COL_AD),
            doc.text(okul, r, COL_ILCE),
            doc.text(okul, r, COL_ZIYARET),
            done,
            total,
            doc.text(okul, r, 7),
            doc.text(okul, r, 6),
            doc.text(okul, r, 5),
        )
    }

    /** İlk boş okul satırı (yeni okul eklemek için) — yoksa null */
    fun firstEmptyRow(): Int? =
        (FIRST_ROW..LAST_ROW).firstOrNull { doc.text(okul, it, COL_AD).isBlank() }

    // ── Okul detayı ──────────────────────────────────────────────────────

    /** Okul Bilgileri sütunlarından okunan alan tanımları (önbellekli) */
    private var fieldCache: List<FieldDef>? = null

    /**
     * Only the field-definition cache is cleared; the checklist, suggestion, MEBBİS and new-status
     * caches stay as they were first built.
     */
    fun refreshFields() { fieldCache = null }

    /**
     * Alan adları 2. satırdan okunur; 11–16. sütunlara 1. satırdaki grup adı
     * eklenir, 19–21. sütunlar sabit adlarla gösterilir.
     */
    fun schoolFields(): List<FieldDef> = fieldCache ?: run {
        // A non-blank title in row 0 is carried forward across the blank columns after it, so a
        // title in column 11 followed by blanks in 12–16 labels all six columns.
        val groups = HashMap<Int, String>()
        var group: String? = null
        for (col in 0 until 22) {
            val t = doc.text(okul, 0, col)
            if (t.isNotBlank()) group = t.trim()
            if (col in 11..20 && group != null) groups[col] = group
        }
        // Columns with an empty label in row 1 are skipped; for columns 19–21 the label is only
        // checked for emptiness and then replaced by a fixed name.
        val main = (1..COL_LAST_INFO).mapNotNull { col ->
            var label = doc.text(okul, 1, col).replace('\n', ' ').trim()
            if (label.isEmpty()) return@mapNotNull null
            when (col) {
                19 -> label = "Eğitim: 657 sayılı"
                20 -> label = "Eğitim: 4857 sayılı"
                21 -> label = "Eğitim: Öğrenci"
            }
            // Order matters here: column 18 becomes DATE and the phone columns 6, 7 and 10 become
            // PHONE before any range test, and column 17 alone is MULTILINE.
            val kind = when {
                col == COL_ZIYARET -> FieldKind.DATE
                col in PHONE_COLS -> FieldKind.PHONE
                col in 11..16 || col in 19..21 -> FieldKind.NUMBER
                col == 17 -> FieldKind.MULTILINE
                else -> FieldKind.TEXT
            }
            // Only columns 11–16 carry their group name into the definition.
            FieldDef(col, label, kind, if (col in 11..16) groups[col] else null)
        }
        // Columns 22 and 25 are appended after 1–21, and when labelled they are always plain text.
        val extra = listOf(COL_GOREV, COL_TUR).mapNotNull { col ->
            val label = doc.text(okul, 1, col).replace('\n', ' ').trim()
            if (label.isEmpty()) null else FieldDef(col, label, FieldKind.TEXT)
        }
        val fields = main + extra
        fieldCache = fields
        fields
    }

    /**
     * Digits are extracted and leading zeros dropped before the length check. For example, "0532
     * 123 45 67" gives "5321234567", which has ten digits and is stored as the number
     * 5321234567.0. "112" has three digits and is stored as the typed text. Blank input empties
     * the cell.
     */
    private fun setPhone(row: Int, col: Int, input: String) {
        val d = input.filter { it.isDigit() }.trimStart('0')
        if (input.isBlank()) { doc.setString(okul, row, col, null); return }
        if (d.length in 7..12) {
            doc.setNumber(okul, row, col, d.toDouble())
            /* Hücrenin biçimi baştaki sıfırları göstermiyorsa 3. satırdaki
               aynı sütunun biçimi kopyalanır. */
            val target = okul.getRow(row).getCell(col)
            val fmt = target.cellStyle.dataFormatString ?: ""
            // Only the style object is reassigned, and the stored number stays the same, so this
            // changes how the value is displayed, not the value itself.
            if ("000" !in fmt) {
                val style = okul.getRow(FIRST_ROW)?.getCell(col)?.cellStyle
                if (style != null) {
                    target.cellStyle = style
                }
            }
        } else {
            doc.setString(okul, row, col, input)
        }
    }

    /**
     * Every other cell, including phone numbers stored as text, is read through rawText.
     */
    fun schoolValue(row: Int, col: Int): String =
        // Sayısal telefon hücrelerinde biçimli metin kullanılır.
        if (col in PHONE_COLS && doc.cell(okul, row, col)?.cellType == CellType.NUMERIC)
            doc.text(okul, row, col) else doc.rawText(okul, row, col)

    /**
     * For NUMBER, DATE and PHONE, blank input clears the cell. Input that cannot be parsed is
     * stored as text rather than rejected, so the same column may hold numbers in some rows and
     * strings in others.
     */
    fun setSchoolValue(row: Int, field: FieldDef, input: String) {
        when (field.kind) {
            FieldKind.NUMBER -> {
                val n = WorkbookDoc.parseNumber(input)
                if (input.isBlank()) doc.setNumber(okul, row, field.col, null) else {
                    if (n != null) doc.setNumber(okul, row, field.col, n)
                    else doc.setString(okul, row, field.col, input)
                }
            }
            FieldKind.DATE -> {
                val d = WorkbookDoc.parseDate(input)
                if (input.isBlank()) doc.setString(okul, row, field.col, null) else {
                    if (d != null) doc.setDate(okul, row, field.col, d)
                    else doc.setString(okul, row, field.col, input)
                }
            }
            FieldKind.PHONE -> setPhone(row, field.col, input)
            else -> doc.setString(okul, row, field.col, input)
        }
    }

    /**
     * The date is written directly, bypassing the text parsing that setSchoolValue applies to DATE
     * fields.
     */
    fun setVisitDate(row: Int, date: LocalDate?) {
        doc.setDate(okul, row, COL_ZIYARET, date)
    }

    /** Tek okulun tüm girdilerini sil */
    fun clearSchool(row: Int) {
        // Only columns listed by schoolFields are cleared, so a column with an empty row-1 label
        // keeps its value; every checklist answer on the same row of Çalışma Sayfası is cleared as
        // well.
        for (f in schoolFields()) doc.setString(okul, row, f.col, null)
        for (s in checklist()) for (it in s.items) doc.setString(calisma, row, it.col, null)
    }

    // ── Seçim listeleri (açılan kutular) ────────────────────────────────

    private fun options(col: Int, default: List<String>): List<String> {
        // Choices come from rows 2–7 of the given column on Okul Bilgileri. If all six are blank,
        // the built-in list is used, for example VAR, YOK, EKSİK, X for column 23.
        val vals = (2..7).map { doc.text(okul, it, col) }.filter { it.isNotBlank() }
        return vals.ifEmpty { default }
    }

    fun varOptions() = options(COL_OPT_VAR, DEFAULT_VAR)

    fun bakimOptions() = options(COL_OPT_BAKIM, DEFAULT_BAKIM)

    // ── Saha kontrol formu ──────────────────────────────────────────────

    /**
     * Bölümler 2. satırdaki büyük harfli başlıklardan okunur; "İSTATİSTİK"
     * ile başlayan sütunda tarama durur.
     */
    private var checklistCache: List<ChecklistSection>? = null
    /**
     * Row 1 of Çalışma Sayfası is scanned from column 2. An all-caps name not ending in "?" starts
     * a new section; any other name becomes an item in the current section. Items use the Bakım
     * choices when the section name begins with "BAKIM" and the VAR choices otherwise. Items seen
     * before any header fall under "Genel", and a header with no items after it yields no section.
     */
    fun checklist(): List<ChecklistSection> = checklistCache ?: run {
        val row1 = calisma.getRow(1)
        // lastCellNum is one past the last cell, which is why the loop uses until; a missing row
        // gives 0 and an empty checklist.
        val maxCol = row1?.lastCellNum?.toInt() ?: 0
        val sections = mutableListOf<ChecklistSection>()
        var currentName = "Genel"
        var currentItems = mutableListOf<ChecklistItem>()
        var currentOptions = varOptions()

        for (col in 2 until maxCol) {
            // Line breaks and runs of whitespace collapse to single spaces, so multi-line headers
            // compare as one line.
            val name = doc.text(calisma, 1, col).replace('\n', ' ').replace(Regex("\\s+"), " ").trim()
            if (name.isEmpty()) continue
            // Uppercasing uses the Turkish locale, so a lowercase "istatistik" maps to
            // "İSTATİSTİK" and still stops the scan.
            if (name.uppercase(TR).startsWith("İSTATİSTİK")) break // istatistik tablosu
            // Because of the question-mark test, a capitalised question such as "YANGIN TÜPÜ VAR
            // MI?" is an item, not a header.
            val isHeader = isUpper(name) && !name.endsWith("?")
            if (isHeader) {
                if (currentItems.isNotEmpty())
                    sections += ChecklistSection(currentName, currentItems)
                currentItems = mutableListOf()
                currentName = name
                currentOptions = if (name.uppercase(TR).startsWith("BAKIM")) bakimOptions()
                else varOptions()
            } else {
                currentItems += ChecklistItem(col, name, currentOptions)
            }
        }
        if (currentItems.isNotEmpty())
            sections += ChecklistSection(currentName, currentItems)
        checklistCache = sections
        sections
    }

    fun answer(row: Int, col: Int): String = doc.text(calisma, row, col)

    fun setAnswer(row: Int, col: Int, value: String?) = doc.setString(calisma, row, col, value)

    /** Okulun kontrol maddelerindeki yanıt dağılımı (ana ekran özeti) */
    fun answerCounts(row: Int): Map<String, Int> {
        val counts = linkedMapOf<String, Int>()
        for (s in checklist()) for (it in s.items) {
            // Turkish-locale uppercasing merges "x" with "X" and "var" with "VAR"; the linked map
            // keeps the answers in first-seen order.
            val v = answer(row, it.col).uppercase(TR)
            if (v.isNotEmpty()) counts[v] = (counts[v] ?: 0) + 1
        }
        return counts
    }

    // ── Öneriler (saha kontrol formu önerileri / checkbox listesi) ───────
    private var oneriCache: List<OneriRow>? = null

    /**
     * Row 0 is always a section. Any other row is a section only when it starts with "-", is all
     * caps after the dash and is shorter than 60 characters. Blank rows and a lone "-" are
     * skipped, and the leading dash is removed from every stored text.
     */
    fun oneriRows(): List<OneriRow> = oneriCache ?: run {
        val rows = mutableListOf<OneriRow>()
        for (r in 0..oneriler.lastRowNum) {
            val title = doc.text(oneriler, r, 1).trim()
            if (title.isEmpty() || title == "-") continue
            val isSection = (r == 0) || (
                title.startsWith("-") &&
                isUpper(title.removePrefix("-").trim()) &&
                title.removePrefix("-").trim().length < 60)
            rows += OneriRow(
                r,
                if (isSection) title.removePrefix("-").trim()
                else title.removePrefix("-").trim(),
                isSection
            )
        }
        oneriCache = rows
        rows
    }

    /**
     * A row counts as marked only when column A holds "x" or "X" after trimming; setOneri writes a
     * lowercase "x".
     */
    fun isOneriMarked(row: Int): Boolean =
        doc.text(oneriler, row, 0).trim().equals("x", ignoreCase = true)

    fun setOneri(row: Int, marked: Boolean) =
        doc.setString(oneriler, row, 0, if (marked) "x" else null)

    fun clearOneriler() {
        // Section rows are skipped, so a mark in a section row's column A is not cleared.
        for (r in oneriRows()) if (!r.isSection && isOneriMarked(r.row))
            doc.setString(oneriler, r.row, 0, null)
    }

    /** PDF'e geçecek önerilerin metni (yalnız işaretlenen maddeler) */
    fun oneriText(): String = oneriRows()
        .filter { !it.isSection && isOneriMarked(it.row) }
        .joinToString("\n") { "-${it.text}" }

    // ── Kurum üstbilgisi ────────────────────────────────────────────────
    fun headerValue(h: HeaderLine): String =
        doc.rawText(doc.sheet(h.sheet), h.cellRef.row, h.cellRef.col.toInt()).trim()

    /**
     * A cell is locked only if a header line marked non-editable points at it.
     */
    fun isLockedHeaderCell(sheet: String, row: Int, col: Int): Boolean =
        headerLines.any { !it.editable && it.sheet == sheet && it.cellRef.row == row && it.cellRef.col.toInt() == col }

    /**
     * Non-editable lines are ignored without notice. The value is written untrimmed, while
     * headerValue trims it on read.
     */
    fun setHeader(h: HeaderLine, value: String) {
        if (!h.editable) return
        doc.setString(doc.sheet(h.sheet), h.cellRef.row, h.cellRef.col.toInt(), value)
    }

    /** Okul bilgilerinden tutanağa çekilebilecek alanlar (sıralı gösterim) */
    fun tutanakSchoolFields(): List<FieldDef> {
        // The list fixes the display order. Columns that schoolFields did not produce, because
        // their row-1 label is empty, are dropped by mapNotNull.
        val order = listOf(
            COL_AD, COL_ILCE, 4, 5, 6, 7, 9, 10,
            COL_ZIYARET,
            11, 12, 13, 14, 15, 16, 19, 20, COL_LAST_INFO
        )
        val byCol = schoolFields().associateBy { it.col }
        return order.mapNotNull { byCol[it] }
    }

    fun tutanakValue(f: TutanakField): String =
        doc.rawText(a4on, f.cellRef.row, f.cellRef.col.toInt())

    fun setTutanakValue(f: TutanakField, value: String) =
        doc.setString(a4on, f.cellRef.row, f.cellRef.col.toInt(), value)

    /** A4 Ön'de seçili okulun numarası (C5), yoksa null */
    fun tutanakSchoolNo(): Int? {
        // Row 4, column 2 is cell C5.
        return doc.numberOrNull(a4on, 4, 2)?.toInt()
    }

    /** Okulu tutanakta seçer. Dönüş: seçili okul değişti mi */
    fun selectTutanakSchool(row: Int): Boolean {
        // A school with no number uses the row minus one, the same fallback school() uses. C5 is
        // rewritten only when the number differs, so selecting the same school twice returns false
        // the second time.
        val no = doc.numberOrNull(okul, row, COL_NO) ?: (row - 1).toDouble()
        val current = tutanakSchoolNo()
        val changed = (current != no.toInt())
        if (changed) doc.setNumber(a4on, 4, 2, no)
        return changed
    }

    // ── MEBBİS görev takibi ──────────────────────────────────────────────
    //
    // A4 Ön'de grup başlığı satırı: A sütununda tek harf, B'de grup adı,
    // C–E'de durum başlıkları. Altındaki numaralı satırlar görevlerdir.

    private var mebbisCache: List<MebbisGroup>? = null

    /**
     * Rows before the first group header are ignored. After it, rows with an integer in A and a
     * non-blank B become tasks. The first row whose A is non-blank and not an integer stops the
     * scan, so a lone letter in A without the B and C of a header also ends it. Each header's C–E
     * texts replace the default status titles, and a group with no tasks is dropped.
     */
    fun mebbis(): List<MebbisGroup> = mebbisCache ?: run {
        val groups = mutableListOf<MebbisGroup>()
        var name: String? = null
        var headers = listOf("Güncel", "Güncel Değil", "Eksik")
        var items = mutableListOf<MebbisItem>()
        var active = false

        for (r in 0..a4on.lastRowNum) {
            val a = doc.text(a4on, r, 0)
            val b = doc.text(a4on, r, 1)
            val isLetter = a.length == 1 && a[0].isLetter()
            val isHeader = isLetter && b.isNotBlank() && doc.text(a4on, r, 2).isNotBlank()

            if (isHeader) {
                if (name != null && items.isNotEmpty())
                    groups += MebbisGroup(name, headers, items)
                headers = (2..4).map { doc.text(a4on, r, it) }
                items = mutableListOf()
                name = b
                active = true
            } else if (active && a.toIntOrNull() != null && b.isNotBlank()) {
                items += MebbisItem(r, b)
            } else if (active && a.isNotBlank() && a.toIntOrNull() == null) {
                break // görev bloklarının sonu
            }
        }
        if (name != null && items.isNotEmpty())
            groups += MebbisGroup(name, headers, items)

        mebbisCache = groups
        groups
    }

    /** Görevin işaretli durum sütunu (boş ise null) */
    fun mebbisStatus(row: Int): Int? = (0..2).firstOrNull { doc.text(a4on, row, it + 2).isNotBlank() }

    /**
     * Writes "X" into column C, D or E for status 0, 1 or 2 and blanks the other two, so at most
     * one status is marked; null, or a status outside 0–2, blanks all three.
     */
    fun setMebbisStatus(row: Int, status: Int?) {
        for (i in 0..2) doc.setString(a4on, row, i + 2, if (status != null && i == status) "X" else null)
    }

    // ── Yeni durum (A4 Arka) ─────────────────────────────────────────────

    private var yeniCache: List<YeniDurumSection>? = null

    fun yeniDurum(): List<YeniDurumSection> = yeniCache ?: run {
        val sections = mutableListOf<YeniDurumSection>()
        var name = "İSG GENEL DEĞERLENDİRME"
        var items = mutableListOf<YeniDurumItem>()

        // İki sütun bloğu: (etiket sütunu, mevcut durum sütunu, yeni durum sütunu)
        val blocks = listOf(Triple(0, 7, 10), Triple(14, 23, 26))
        // Left-block items (columns A/H/K) and right-block items (O/X/AA) are collected separately
        // and joined by flush. Within a section, every left item therefore comes before every
        // right item, regardless of row.
        val left = mutableListOf<YeniDurumItem>()
        val right = mutableListOf<YeniDurumItem>()

        // Bölümde önce sol, sonra sağ blok maddeleri sıralanır
        fun flush() {
            items += left
            items += right
            left.clear()
            right.clear()
            if (items.isNotEmpty()) sections += YeniDurumSection(name, items)
            items = mutableListOf()
        }

        // A row is a section title when column A is upper-case text and column H has neither a
        // formula nor text. The scan stops at the first row with lower-case text in A and no
        // formula in H.
        for (r in 9..a4arka.lastRowNum) {
            val a = doc.text(a4arka, r, 0)
            val hasFormula = doc.isFormula(a4arka, r, 7)
            if (a.isNotBlank() && !hasFormula && isUpper(a) && doc.text(a4arka, r, 7).isEmpty()) {
                flush()
                name = a
            } else {
                if (!hasFormula && a.isNotBlank() && !isUpper(a)) break
                // Section names containing "BAKIM" anywhere get the Bakım choices.
                val bakim = name.uppercase(TR).contains("BAKIM")
                val opts = if (bakim) bakimOptions() else varOptions()
                for ((labelCol, statusCol, targetCol) in blocks) {
                    // Only rows whose current-status cell holds a formula produce items, and only
                    // when that block's label is non-blank.
                    if (!doc.isFormula(a4arka, r, statusCol)) continue
                    val label = doc.text(a4arka, r, labelCol)
                    if (label.isBlank()) continue
                    val item = YeniDurumItem(r, targetCol, label, statusCol, opts)
                    if (labelCol == 0) left += item else right += item
                }
            }
        }
        // The final flush stores the last section; sections without items are never added.
        flush()
        yeniCache = sections
        sections
    }

    /**
     * item.col is the new-status column K or AA, while mevcutCol is the formula column H or X of
     * the same block.
     */
    fun yeniDurumValue(item: YeniDurumItem): String = doc.text(a4arka, item.row, item.col)

    /** Bu satırın içinde formül olan Mevcut durum hücresi (referans için) */
    fun mevcutValue(item: YeniDurumItem): String = doc.text(a4arka, item.row, item.mevcutCol)

    fun setYeniDurum(item: YeniDurumItem, value: String?) =
        doc.setString(a4arka, item.row, item.col, value)

    /** Form tutanağının tüm girilen bilgilerini temizle */
    fun clearTutanak() {
        // Free-text fields are set to an empty string, while MEBBİS marks, new-status cells and
        // suggestion marks are set to null. Calling this also builds the mebbis and yeniDurum
        // caches if they were not built yet.
        for (f in tutanakFields) setTutanakValue(f, "")
        for (g in mebbis()) for (it in g.items) setMebbisStatus(it.row, null)
        for (s in yeniDurum()) for (it in s.items) setYeniDurum(it, null)
        clearOneriler()
    }

    fun cellTypeOf(sheet: Sheet, row: Int, col: Int): CellType? =
        doc.cell(sheet, row, col)?.cellType

    companion object {
        /**
         * Column and row indices are zero-based: COL_AD 3 is column D, COL_ZIYARET 18 is column S,
         * and rows 2..151 are sheet rows 3 to 152.
         */
        const val COL_AD = 3
        const val COL_GOREV = 22
        const val COL_ILCE = 1
        const val COL_LAST_INFO = 21
        const val COL_NO = 0
        private const val COL_OPT_BAKIM = 24
        private const val COL_OPT_VAR = 23
        const val COL_TUR = 25
        const val COL_ZIYARET = 18
        const val FIRST_ROW = 2
        const val LAST_ROW = 151

        val PHONE_COLS: Set<Int> = setOf(6, 7, 10)
        private val TR = Locale("tr", "TR")
        val DEFAULT_VAR: List<String> = listOf("VAR", "YOK", "EKSİK", "X")
        val DEFAULT_BAKIM: List<String> = listOf("YAPILDI", "YAPILMADI", "X")

        /** Metindeki harflerin tamamı büyük harf mi (harf yoksa false) */
        fun isUpper(s: String): Boolean {
            // Digits and punctuation are ignored, so "İSG GENEL" gives true, "Notlar" gives false,
            // and "123" gives false because it has no letters.
            val letters = s.filter { it.isLetter() }
            return letters.isNotEmpty() && letters == letters.uppercase(TR)
        }
    }
}
