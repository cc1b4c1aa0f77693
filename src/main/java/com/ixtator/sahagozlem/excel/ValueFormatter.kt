/*
 * Turns a single spreadsheet cell read through Apache POI into display text in Turkish style, with
 * a comma as the decimal mark and a dot for thousands. format dispatches on the cell type, and
 * formula cells go through formatFormula, which tries the evaluator first and falls back to the
 * cached result. Every number ends in formatNumber, which picks the ;-separated section for the
 * sign and strips bracket codes other than elapsed hours, padding and fill codes. It then sends the
 * value to the date path, to a custom number pattern or to general. The object keeps no mutable
 * state, and a fresh DecimalFormat or SimpleDateFormat is built on each call.
 */
package com.ixtator.sahagozlem.excel

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.DateUtil
import org.apache.poi.ss.usermodel.FormulaError
import org.apache.poi.ss.usermodel.FormulaEvaluator

/**
 * Tek bir hücre değerini metne çevirir.
 *
 * Sayılar hücre stilinin biçim kimliği ve biçim koduna göre Türkçe
 * gösterime (ondalık virgül, binlik nokta) dökülür. Formül hücrelerinde
 * önce evaluator denenir; olmazsa önbellekteki sonuç gösterilir.
 */
object ValueFormatter {

    /**
     * This locale only feeds SimpleDateFormat, so month names from MMM and MMMM patterns come out
     * in Turkish.
     */
    private val TR = Locale("tr", "TR")

    /** Türkçe biçime çeviren semboller: ondalık virgül, binlik nokta. */
    private val symbols = DecimalFormatSymbols(Locale.ROOT).apply {
        // The symbols are built on Locale.ROOT and then swapped, so output looks like 1.234,5
        // whatever the JVM default locale is; every DecimalFormat made in applyNumberPattern
        // shares them.
        decimalSeparator = ','
        groupingSeparator = '.'
        // Binlik ayracı "#,##0" desenlerinde gerekli; desende yoksa kullanılmaz.
        percent = '%'
    }

    /**
     * Returns "" for a null cell and for blank or other types. Strings pass through unchanged, and
     * booleans become the same Turkish words the formula path uses.
     */
    fun format(cell: Cell?, evaluator: FormulaEvaluator?): String {
        if (cell == null) return ""
        return when (cell.cellType) {
            CellType.STRING -> cell.stringCellValue ?: ""
            CellType.NUMERIC -> {
                val v = cell.numericCellValue
                val style = cell.cellStyle
                // A missing style gives index 0, which POI's built-in table treats as General; a
                // missing format string becomes "General" inside formatNumber.
                val idx = style?.dataFormat?.toInt() ?: 0
                formatNumber(v, idx, cell.cellStyle?.dataFormatString)
            }
            CellType.BOOLEAN -> if (cell.booleanCellValue) "DOĞRU" else "YANLIŞ"
            CellType.ERROR -> errorText(cell.errorCellValue)
            CellType.FORMULA -> formatFormula(cell, evaluator)
            else -> "" // BLANK ve bozuk tipler
        }
    }

    /**
     * Numeric results reuse the formula cell's own style, so a formula showing a date or a percent
     * is formatted like a plain numeric cell.
     */
    private fun formatFormula(cell: Cell, evaluator: FormulaEvaluator?): String {
        val fmtIdx = cell.cellStyle?.dataFormat?.toInt() ?: 0
        val fmtStr = cell.cellStyle?.dataFormatString

        // 1) Önce evaluator ile hesapla; hata olursa önbellekteki sonuca düş.
        if (evaluator != null) {
            // Any Throwable from evaluation is swallowed, so the cached value can still be shown.
            try {
                val result = evaluator.evaluate(cell)
                // A null result from the evaluator also falls through to the cached value rather
                // than returning empty.
                if (result != null) return when (result.cellType) {
                    CellType.STRING -> result.stringValue ?: ""
                    CellType.NUMERIC -> formatNumber(result.numberValue, fmtIdx, fmtStr)
                    CellType.BOOLEAN -> if (result.booleanValue) "DOĞRU" else "YANLIŞ"
                    CellType.ERROR -> errorText(result.errorValue)
                    else -> ""
                }
            } catch (e: Throwable) {
                // önbellekteki sonuca düş
            }
        }

        // 2) Önbellekteki sonuç; o da okunamazsa boş metin.
        return try {
            // Reading the cached result can throw, and the outer catch turns that into "".
            when (cell.cachedFormulaResultType) {
                CellType.STRING -> cell.stringCellValue ?: ""
                CellType.NUMERIC -> formatNumber(cell.numericCellValue, fmtIdx, fmtStr)
                CellType.BOOLEAN -> if (cell.booleanCellValue) "DOĞRU" else "YANLIŞ"
                CellType.ERROR -> errorText(cell.errorCellValue)
                else -> ""
            }
        } catch (e: Throwable) {
            ""
        }
    }

    /** Excel hata kodunu hata metnine çevirir; bilinmeyen kodda "#HATA". */
    fun errorText(code: Byte): String = try {
        // An unknown code makes forInt throw, and !! fails on a null string; both land in the
        // catch.
        FormulaError.forInt(code).string!!
    } catch (e: Throwable) {
        "#HATA"
    }

    /**
     * Sayıyı hücrenin biçim koduna göre yerel biçime döker. Önce tarih
     * kontrolü yapılır; tarih değilse desen DecimalFormat ile uygulanır,
     * "genel" desende [general] kullanılır.
     */
    fun formatNumber(value: Double, formatIndex: Int, formatString: String?): String {
        val fmt = formatString ?: "General"
        // NaN is caught first because it is neither below nor equal to zero and would otherwise
        // reach the formatters.
        if (value.isNaN()) return "#SAYI!"

        // 1) Biçim ';' ile pozitif / negatif / sıfır bölümlerine ayrılır.
        val parts = splitSections(fmt)
        // Negatives take the second section only when one exists, and zero takes the third only
        // when there are three. With "#,##0;-#,##0;" the value 0 picks the empty third section and
        // is hidden below.
        val chosen = when {
            value < 0 && parts.size > 1 -> parts[1]
            value == 0.0 && parts.size > 2 -> parts[2]
            else -> parts[0]
        }

        // Negatif bölüm kendi işaretini taşır; değer mutlak olarak kullanılır.
        val useValue = if (value < 0 && parts.size > 1) -value else value

        // Colour and condition brackets, _x padding and *x fill are removed, so the date and
        // number paths never see them.
        val clean = cleanFormat(chosen)

        // Boş biçim: ;; — sayı gizli.
        if (clean.isBlank() && parts.size > 1) return ""

        // 2) Tarih desenleri sayı desenlerinden önce denenir.
        if (isDate(formatIndex, fmt) && DateUtil.isValidExcelDate(value)) {
            // The date test uses the full unsplit format and the raw signed value, while the
            // cleaned chosen section sets the output; values outside Excel's valid date range are
            // formatted as numbers.
            return formatDate(value, clean)
        }

        // 3) Genel, metin (@) ya da boş desen değilse deseni uygula.
        val isGeneralPattern =
            clean.equals("General", ignoreCase = true) || clean == "@" || clean.isBlank()
        // The sign-stripped value goes here, so a section like "(#,##0)" prints no second minus.
        // With a single section the value stays negative and DecimalFormat adds the minus itself.
        if (!isGeneralPattern) return applyNumberPattern(useValue, clean)

        // 4) Genel ama sorunlu floating point: 2.2999999999999998 → 2,3.
        return general(value)
    }

    /**
     * Any exception from POI's date detection counts as not a date, so odd format strings fall
     * through to the number path.
     */
    private fun isDate(index: Int, fmt: String): Boolean = try {
        DateUtil.isADateFormat(index, fmt)
    } catch (e: Throwable) {
        false
    }

    /**
     * `;`'ye göre bölümlere ayırır; tırnak içindeki ve kaçışlı `;` bölmez
     * ("#,##0;-#,##0;" → [pozitif, negatif, sıfır]).
     */
    private fun splitSections(fmt: String): List<String> {
        // Always returns at least one section, and a trailing ";" adds an empty one:
        // "#,##0;-#,##0;" yields ["#,##0", "-#,##0", ""].
        val res = ArrayList<String>()
        var inQuote = false
        val sb = StringBuilder()
        var i = 0
        while (i < fmt.length) {
            val c = fmt[i]
            when {
                c == '"' -> { inQuote = !inQuote; sb.append(c) }
                // An escaped character is copied together with its backslash, so "\;" stays inside
                // its section for literal handling later.
                c == '\\' && i + 1 < fmt.length -> { sb.append(c).append(fmt[i + 1]); i++ }
                c == ';' && !inQuote -> { res.add(sb.toString()); sb.clear() }
                else -> sb.append(c)
            }
            i++
        }
        res.add(sb.toString())
        return res
    }

    private fun cleanFormat(fmt: String): String {
        // [Komut] bloklarını sil: [Renk], [Para]…; geçen süre saati [h] kalır.
        var s = fmt.replace(Regex("\\[(?![hH]+\\])[^\\]]*\\]"), "")
        // _x boşluk ve *x dolgu kodlarını sil.
        s = s.replace(Regex("_."), "")
        // Brackets go first, so a "_" or "*" inside a bracket is already removed; each padding or
        // fill code takes exactly one following character with it.
        s = s.replace(Regex("\\*."), "")
        return s
    }

    /**
     * Excel "genel" biçimi: tam sayılar ondalıksız yazılır, diğerleri 10
     * anlamlı haneye yuvarlanıp ondalık virgülle yazılır.
     */
    fun general(value: Double): String {
        // Whole numbers below 1e15 in magnitude print through Long, so -3.0 gives "-3". Larger
        // values go through BigDecimal, whose plain string has no exponent.
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            // Tam sayı: ondalıksız yaz.
            return value.toLong().toString()
        }
        // BigDecimal(value) holds the exact binary value, rounded to 10 significant digits:
        // 2.2999999999999998 becomes 2.300000000, trailing zeros drop to 2.3, and the dot swap
        // gives "2,3".
        return BigDecimal(value).round(MathContext(10, RoundingMode.HALF_UP)).stripTrailingZeros().toPlainString().replace('.', ',')
    }

    private fun formatDate(value: Double, fmt: String): String {
        // "[h]:mm" geçen süredir: saatler güne bölünmeden toplam yazılır (1,25 gün → "30:00").
        if (fmt.startsWith("[h", ignoreCase = true)) {
            val dk = Math.round(value * 1440)
            return "%d:%02d".format(dk / 60, dk % 60)
        }
        val d = DateUtil.getJavaDate(value)
        val f = fmt.lowercase()
        val hasTime = f.contains('h') || f.contains("ss")
        val hasDate = f.contains('d') || f.contains('y')
        // The output pattern is chosen by which letters are present, not copied. "d/m/yyyy h:mm"
        // gives "dd.MM.yyyy HH:mm", "mmm-yy" gives "d MMM yyyy", and "d-mmm" without a year gives
        // "dd.MM".
        val pattern = when {
            hasTime && hasDate -> "dd.MM.yyyy HH:mm"
            hasTime -> "HH:mm"
            f.contains("mmmm") -> "d MMMM yyyy"
            f.contains("mmm") -> "d MMM yyyy"
            f.contains('y') -> "dd.MM.yyyy"
            else -> "dd.MM"
        }
        return SimpleDateFormat(pattern, TR).format(d)
    }

    /**
     * "Hane şablonu": yalnızca hane yer tutucuları (0, #, ?) ve sabit
     * metinden (tırnaklı, kaçışlı, boşluk, -, (, ), /) oluşan desenleri
     * negatif olmayan tam sayılara uygular; ör. "000-000". Uygun değilse
     * null döner ve DecimalFormat yoluna bırakılır.
     */
    private fun digitTemplate(value: Double, fmt: String): String? {
        // Ondalık, binlik, yüzde ya da üs işareti varsa DecimalFormat halleder.
        if (fmt.any { it == '.' || it == ',' || it == '%' || it == 'E' || it == 'e' }) {
            // The whole pattern is scanned, quoted text included, so a literal such as "kg." also
            // sends it to DecimalFormat.
            return null
        }
        // Yalnızca 1e15'ten küçük, negatif olmayan tam sayılar.
        if (value != Math.rint(value) || value < 0 || value >= 1e15) return null

        // Desendeki hane pozisyonlarını ve sabit metni sırayla topla.
        // Tırnak içi ve kaçışlı karakterler sabit metin sayılır; izin
        // verilmeyen başka bir karakter varsa şablon uygulanmaz.
        val positions = ArrayList<Pair<Boolean, String>>() // true=hane(otherwise literal)
        var hasAnyLiteral = false
        // A return inside this inline run leaves digitTemplate itself with null as soon as an
        // unlisted character appears.
        run {
            var i = 0
            while (i < fmt.length) {
                val c = fmt[i]
                when {
                    c == '0' || c == '#' || c == '?' -> { positions.add(true to c.toString()) }
                    c == '\\' && i + 1 < fmt.length -> { positions.add(false to fmt[i + 1].toString()); hasAnyLiteral = true; i++ }
                    // An unclosed quote runs to the end of the pattern, and i lands on the closing
                    // quote so the i++ below steps past it.
                    c == '"' -> { val end = fmt.indexOf('"', i + 1).let { if (it < 0) fmt.length else it }; positions.add(false to fmt.substring(i + 1, end)); hasAnyLiteral = true; i = end }
                    c == ' ' || c == '-' || c == '(' || c == ')' || c == '/' -> { positions.add(false to c.toString()); hasAnyLiteral = true }
                    else -> return null
                }
                i++
            }
        }
        // Sabit metin yoksa bu şablon değil, düz sayı — DecimalFormat'a ver.
        if (!hasAnyLiteral) return null
        // Hane yoksa da şablon değil: desen düz metindir.
        if (positions.none { it.first }) return null
        // Sıfır değer boş gösterilir.
        if (value == 0.0) return ""

        // Haneleri sağdan sola pozisyonlara yerleştir.
        val digs = value.toLong().toString()
        val out = StringBuilder()
        // Digits are placed right to left. "000-000" with 12345 fills 5, 4 and 3, writes "-"
        // because digits remain, fills 2 and 1, then pads a 0, giving "012-345".
        var idx = positions.size - 1
        var d = digs.length
        while (idx >= 0) {
            // A literal is dropped once digits run out unless a 0 placeholder lies before it, so
            // "###-###" with 45 gives "45".
            val (isH, s) = positions[idx]
            if (isH) {
                if (d > 0) { out.insert(0, digs[d - 1]); d-- }
                else {
                    // Hane bittiyse: 0 sıfır, ? boşluk yazar, # hiçbir şey yazmaz.
                    if (s == "0") out.insert(0, '0') else if (s == "?") out.insert(0, ' ')
                }
            } else {
                // Sabit metin yalnızca önünde yazılacak hane ya da 0 yer tutucusu
                // kaldıysa basılır.
                if (d > 0 || positions.take(idx).any { it.first && it.second == "0" }) out.insert(0, s)
            }
            idx--
        }
        // Desene sığmayan haneler başa eklenir.
        if (d > 0) out.insert(0, digs.substring(0, d))
        // Digits beyond the placeholders were put in front above, so 1234567 in "000-000" gives
        // "1234-567". trim removes spaces left by ? placeholders and edge literals.
        return out.toString().trim()
    }

    private fun applyNumberPattern(value: Double, fmt: String): String {
        // A custom digit template wins, and a null sends the pattern on to DecimalFormat.
        digitTemplate(value, fmt)?.let { return it }
        val len = fmt.length
        var first = -1
        var last = -1
        run {
            var i = 0
            var inQ = false
            while (i < len) {
                val c = fmt[i]
                if (c == '"') inQ = !inQ
                // Only double quotes are tracked, so a placeholder right after a backslash still
                // counts as a digit.
                if (!inQ && (c == '0' || c == '#' || c == '?')) {
                    if (first < 0) first = i
                    last = i
                }
                i++
            }
        }
        if (first < 0) {
            // Hane yok: desen düz metin.
            return literal(fmt)
        }
        var numEnd = last + 1
        // The number block is widened over trailing decimal, comma and percent marks and over
        // leading commas. "#,##0.00 TL" splits into "#,##0.00" and the suffix " TL".
        while (numEnd < len && "0#?.,%".contains(fmt[numEnd])) numEnd++
        var numStart = first
        while (numStart - 1 >= 0 && "#,0".contains(fmt[numStart - 1])) numStart--
        first = numStart

        val prefix = literal(fmt.substring(0, first))
        val numberPattern = fmt.substring(first, numEnd)
        val suffix = literal(fmt.substring(numEnd))

        val hasPercent = numberPattern.contains('%') || suffix.contains('%')
        val v = if (hasPercent) value * 100.0 else value

        // Fraction digits come from the placeholders after the first dot: each 0, # or ? raises
        // the maximum, but only 0 raises the minimum, so "0.0#" shows one or two decimals.
        val dotIdx = numberPattern.indexOf('.')
        var maxFrac = 0
        var minFrac = 0
        if (dotIdx >= 0) {
            val frac = numberPattern.substring(dotIdx + 1)
            for (c in frac) if (c == '0' || c == '#' || c == '?') maxFrac++
            for (c in frac) if (c == '0') minFrac++
        }
        val intPart = if (dotIdx >= 0) numberPattern.substring(0, dotIdx) else numberPattern
        // Any comma in the integer part turns on grouping by threes, and minInt counts its zeros,
        // so "#,##0" keeps at least one integer digit.
        val grouping = intPart.contains(',')
        var minInt = 0
        for (c in intPart) if (c == '0') minInt++

        val df = DecimalFormat().apply {
            decimalFormatSymbols = symbols
            isGroupingUsed = grouping
            groupingSize = 3
            maximumFractionDigits = maxFrac
            minimumFractionDigits = minFrac
            minimumIntegerDigits = minInt
            roundingMode = RoundingMode.HALF_UP
        }
        // For "0.00%" with 0.1234, the value becomes 12.34, two fixed decimals give "12,34" and
        // the percent sign from the number block follows, giving "12,34%". "#,##0.00" with
        // 1234567.891 gives "1.234.567,89".
        val body = df.format(v)
        // Sayı bölgesindeki % gövdeden sonra eklenir; sonek kendi % işaretini taşır.
        val pct = if (hasPercent && !(numberPattern.contains('%') || suffix.contains('%'))) "%" else ""
        return prefix + body + pct + (if (numberPattern.contains('%')) "%" else "") + suffix
    }

    /** Excel metin literallerini (çift tırnaklı, ters eğik çizgi kaçışlı) basit metne çevir. */
    private fun literal(s: String): String {
        // Quoted text is copied without its quotes, and an unclosed quote takes the rest of the
        // string. A backslash keeps only the next character, and a lone trailing backslash is
        // dropped.
        val sb = StringBuilder()
        var i = 0
        while (i < s.length) {
            val c = s[i]
            when {
                c == '"' -> {
                    val end = s.indexOf('"', i + 1)
                    if (end < 0) { sb.append(s.substring(i + 1)); i = s.length }
                    else { sb.append(s, i + 1, end); i = end }
                }
                c == '\\' -> { if (i + 1 < s.length) { sb.append(s[i + 1]); i++ } }
                else -> sb.append(c)
            }
            i++
        }
        return sb.toString()
    }
}
