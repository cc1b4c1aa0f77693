/*
 * Wraps one xlsx workbook so that cells can be read as evaluated text, raw text or numbers, and so
 * that single cells can be written without touching any other cell. `open` builds the instance and
 * converts certain `LOOKUP` formulas into single-cell array formulas before anything else reads
 * them. Every write goes through `changed`, which clears the shared evaluator's cached results and
 * bumps `modCount`. Because of that, later reads recompute dependent formulas. `write` marks the
 * workbook for recalculation before serialising it.
 */
package com.ixtator.sahagozlem.excel

import java.io.InputStream
import java.io.OutputStream
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import org.apache.poi.openxml4j.util.ZipSecureFile
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellStyle
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.DateUtil
import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.ss.util.CellRangeAddress
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator
import org.apache.poi.xssf.usermodel.XSSFSheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * Tek bir çalışma kitabının (xlsx) okunmuş hali. Formüller hesaplanmış değerleriyle okunur;
 * değer girişinde yalnızca ilgili hücre üzerine yazılır — formüller ve diğer hücreler aynen kalır.
 */
class WorkbookDoc private constructor(val workbook: XSSFWorkbook) {

    /**
     * One evaluator is shared by `text` and `numberOrNull`; its result cache stays valid only
     * because every write calls `changed`.
     */
    val evaluator: XSSFFormulaEvaluator = workbook.creationHelper.createFormulaEvaluator()

    companion object {
        /** Sıkıştırma oranı güvenlik sınırını gevşet. */
        init {
            // This runs once, when the companion object is first initialised, which is before any
            // `open` call builds a workbook.
            ZipSecureFile.setMinInflateRatio(0.001)
        }

        // Matches a cell range followed by an arithmetic or comparison operator: "$A$3:$A$4>0"
        // matches, "A3:A4)" does not.
        private val RANGE_ARITHMETIC = Regex("""\$?[A-Z]{1,3}\$?\d+:\$?[A-Z]{1,3}\$?\d+\s*[-+*/<>=]""")

        // `fixArrayArguments` runs before the instance is returned, so callers only ever see the
        // converted formulas.
        fun open(input: InputStream): WorkbookDoc =
            WorkbookDoc(XSSFWorkbook(input)).also { it.fixArrayArguments() }

        /** "GG.AA.YYYY" (ayraç . / -) veya ISO "YYYY-AA-GG" biçimini ayrıştırır; geçersizse null. */
        fun parseDate(s: String): LocalDate? {
            val t = s.trim()
            // Day-first form, e.g. "05/03/2024" gives 5 March 2024. "31.02.2024" matches, but
            // `LocalDate.of` throws, so the result is null and the ISO pattern is never tried.
            Regex("""^(\d{1,2})[./-](\d{1,2})[./-](\d{4})$""").find(t)?.let { m ->
                val (d, mo, y) = m.destructured
                return runCatching { LocalDate.of(y.toInt(), mo.toInt(), d.toInt()) }.getOrNull()
            }
            // ISO form with unpadded parts allowed, e.g. "2024-3-5" gives 5 March 2024.
            Regex("""^(\d{4})-(\d{1,2})-(\d{1,2})$""").find(t)?.let { m ->
                val (y, mo, d) = m.destructured
                return runCatching { LocalDate.of(y.toInt(), mo.toInt(), d.toInt()) }.getOrNull()
            }
            return null
        }

        /** Binlik ayraçlı ("1.234,5") veya düz ("12,5" / "12.5") sayıyı ayrıştırır; değilse null. */
        fun parseNumber(s: String): Double? {
            val t = s.trim()
            // Handles dot-grouped thousands: "1.234,5" becomes "1234,5", then 1234.5. "1.234" also
            // matches here and yields 1234, not 1.234.
            if (Regex("""^-?\d{1,3}(\.\d{3})+(,\d+)?$""").matches(t)) {
                return t.replace(".", "").replace(',', '.').toDoubleOrNull()
            }
            // Handles plain numbers with up to 15 integer digits. "12.5" fails the grouped pattern
            // (it needs three digits after the dot) and lands here as 12.5. "1,234.5" matches
            // neither pattern and gives null.
            if (Regex("""^-?\d{1,15}([.,]\d+)?$""").matches(t)) {
                return t.replace(',', '.').toDoubleOrNull()
            }
            return null
        }

        fun formatDate(d: LocalDate?): String {
            if (d == null) return ""
            // Zero-padded day.month.year, e.g. 5 March 2024 gives "05.03.2024"; a null date gives
            // an empty string.
            return String.format("%02d.%02d.%04d", d.dayOfMonth, d.monthValue, d.year)
        }
    }

    /**
     * Throws instead of returning null; call `hasSheet` first when a sheet may be absent.
     */
    fun sheet(name: String): Sheet = workbook.getSheet(name)
        ?: throw IllegalStateException("Excel dosyasında \"$name\" sayfası bulunamadı")

    fun hasSheet(name: String): Boolean = workbook.getSheet(name) != null

    /**
     * Never creates a row or cell; it returns null when either one is missing.
     */
    fun cell(sheet: Sheet, row: Int, col: Int): Cell? = sheet.getRow(row)?.getCell(col)

    // --- Okuma ---

    /** Gösterim metni (hesaplanmış değerle). */
    fun text(sheet: Sheet, row: Int, col: Int): String =
        ValueFormatter.format(cell(sheet, row, col), evaluator).trim()

    fun text(sheetName: String, row: Int, col: Int): String = text(sheet(sheetName), row, col)

    /** Ham değer metni: formül "=..." olarak, sayı genel biçimde, tarih "GG.AA.YYYY" olarak. */
    fun rawText(sheet: Sheet, row: Int, col: Int): String {
        // A missing cell reads as an empty string.
        val c = cell(sheet, row, col) ?: return ""
        return when (c.cellType) {
            // Dates are numeric cells told apart only by their format, so the date test must come
            // before the general number formatting.
            CellType.NUMERIC -> if (isDateCell(c)) {
                formatDate(c.localDateTimeCellValue?.toLocalDate())
            } else ValueFormatter.general(c.numericCellValue)
            // Returns the stored formula text without evaluating it.
            CellType.FORMULA -> "=" + c.cellFormula
            else -> ValueFormatter.format(c, null)
        }
    }

    fun isFormula(sheet: Sheet, row: Int, col: Int): Boolean =
        cell(sheet, row, col)?.cellType == CellType.FORMULA

    fun numberOrNull(sheet: Sheet, row: Int, col: Int): Double? {
        val c = cell(sheet, row, col) ?: return null
        return try {
            when (c.cellType) {
                CellType.NUMERIC -> c.numericCellValue
                // Formulas whose result is a string, boolean or error give null rather than a
                // number.
                CellType.FORMULA -> evaluator.evaluate(c)?.takeIf { it.cellType == CellType.NUMERIC }?.numberValue
                // Only the comma is swapped, so "12,5" gives 12.5. Unlike `parseNumber`, "1.234,5"
                // becomes "1.234.5" and yields null.
                CellType.STRING -> c.stringCellValue.trim().replace(',', '.').toDoubleOrNull()
                else -> null
            }
        } catch (_: Throwable) {
            // Any failure, including one during formula evaluation, is reported as "no number".
            null
        }
    }

    /** Hücrenin bir tarih hücresi olup olmadığı (sayı + tarih biçimi). */
    fun isDateCell(c: Cell): Boolean =
        try {
            c.cellType == CellType.NUMERIC && DateUtil.isCellDateFormatted(c)
        } catch (_: Throwable) {
            false
        }

    // --- Yazma (yalnızca hedef hücre) ---

    private fun obtainCell(sheet: Sheet, row: Int, col: Int): Cell {
        // Creates the row and cell only when they are missing, so an existing cell keeps its
        // style.
        val r = sheet.getRow(row) ?: sheet.createRow(row)
        return r.getCell(col) ?: r.createCell(col)
    }

    fun setString(sheet: Sheet, row: Int, col: Int, value: String?) {
        // Only trailing whitespace is removed. A null or all-whitespace value clears an existing
        // cell and never creates a new one.
        val v = value?.trimEnd()
        if (v.isNullOrEmpty()) {
            sheet.getRow(row)?.getCell(col)?.setBlank()
        } else {
            obtainCell(sheet, row, col).setCellValue(v)
        }
        // Called even when no cell existed to clear.
        changed()
    }

    fun setNumber(sheet: Sheet, row: Int, col: Int, value: Double?) {
        if (value == null) sheet.getRow(row)?.getCell(col)?.setBlank()
        else obtainCell(sheet, row, col).setCellValue(value)
        changed()
    }

    fun setDate(sheet: Sheet, row: Int, col: Int, value: LocalDate?) {
        if (value == null) {
            sheet.getRow(row)?.getCell(col)?.setBlank()
        } else {
            val c = obtainCell(sheet, row, col)
            // Stored as midnight of that day in the system default time zone.
            c.setCellValue(Date.from(value.atStartOfDay(ZoneId.systemDefault()).toInstant()))
            // Restyles only when the cell lacks a date format, so an existing date format is kept.
            if (!isDateCell(c)) c.cellStyle = dateStyleFor(c.cellStyle)
        }
        changed()
    }

    /** Temel stil başına tarih biçimli stil önbelleği. */
    private val dateStyleCache = HashMap<Short, CellStyle>()

    private fun dateStyleFor(base: CellStyle): CellStyle =
        dateStyleCache.getOrPut(base.index) {
            workbook.createCellStyle().apply {
                cloneStyleFrom(base)
                dataFormat = workbook.creationHelper.createDataFormat().getFormat("dd.mm.yyyy")
            }
        }

    /**
     * Serbest biçimli giriş: "=FORMÜL" → formül; hedef tarih ise "GG.AA.YYYY"/ISO ayrıştırır;
     * aksi halde önce sayı, değilse metin yazar. Boş giriş → hücreyi temizler.
     */
    fun setFromInput(sheet: Sheet, row: Int, col: Int, input: String) {
        // The branch order matters. Formula input wins over everything; date parsing applies only
        // if the cell is already date-formatted. Otherwise "05.03.2024" is not a number and is
        // stored as text. A lone "=" falls through to number and then to text.
        val s = input.trim()
        val target = cell(sheet, row, col)
        when {
            s.isEmpty() -> setString(sheet, row, col, null)
            s.startsWith("=") && s.length > 1 -> {
                // The leading "=" is stripped because the formula setter expects the formula body
                // only.
                obtainCell(sheet, row, col).cellFormula = s.substring(1)
                changed()
            }
            target != null && isDateCell(target) && parseDate(s) != null -> setDate(sheet, row, col, parseDate(s))
            parseNumber(s) != null -> setNumber(sheet, row, col, parseNumber(s))
            else -> setString(sheet, row, col, s)
        }
    }

    /**
     * Increases by one on each `changed` call; callers can compare two snapshots of it to detect
     * edits.
     */
    var modCount: Long = 0L
        private set

    /** Veri değiştiğinde çağrılır: önbelleği temizler (bağımlı formüller yeniden hesaplanır) ve modCount artar. */
    fun changed() {
        // Without this, the evaluator would keep returning results computed from the old values.
        evaluator.clearAllCachedResultValues()
        modCount++
    }

    /**
     * LOOKUP ile başlayıp aralık aritmetiği içeren formülleri
     * (örn. LOOKUP(2,1/($A$3:$A$4>0),…)) tek hücrelik dizi formülüne çevirir.
     */
    private fun fixArrayArguments() {
        for (sheet in workbook) {
            val xs = sheet as? XSSFSheet ?: continue
            for (row in xs) {
                for (cell in row) {
                    // Cells already belonging to an array formula group are left as they are.
                    if (cell.cellType != CellType.FORMULA || cell.isPartOfArrayFormulaGroup) continue
                    // Okunamayan/ayrıştırılamayan formül hücresini sessizce atla.
                    val formula = try {
                        cell.cellFormula
                    } catch (_: Throwable) {
                        null
                    } ?: continue
                    // Only formulas that start with `LOOKUP(` (in any case) are converted; a
                    // `LOOKUP` nested deeper in a formula is not.
                    if (formula.startsWith("LOOKUP(", ignoreCase = true) && RANGE_ARITHMETIC.containsMatchIn(formula)) {
                        try {
                            // A one-cell array range makes range arithmetic such as
                            // 1/($A$3:$A$4>0) evaluate element by element.
                            xs.setArrayFormula(
                                formula,
                                CellRangeAddress(cell.rowIndex, cell.rowIndex, cell.columnIndex, cell.columnIndex)
                            )
                        } catch (_: Throwable) {
                            // Bu hücreye dizi formülü uygulanamadı — diğerleriyle devam et.
                        }
                    }
                }
            }
        }
    }

    fun write(out: OutputStream) {
        // Yazılan xlsx açılırken formüller Excel tarafından yeniden hesaplansın.
        workbook.setForceFormulaRecalculation(true)
        workbook.write(out)
    }
}
