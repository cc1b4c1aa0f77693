/*
 * ValueFormatter's display rules: Turkish separators and decimals in number patterns, sign and
 * zero sections, digit templates such as the phone format, date and time patterns, Excel's general
 * form, and the cell types, including a formula the evaluator cannot compute.
 */
package com.ixtator.sahagozlem.excel

import org.apache.poi.ss.usermodel.FormulaError
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Plain JVM tests: these formatter checks need neither Robolectric nor a device.
 */
class ValueFormatterTest {
    /**
     * 164 is the first id Excel gives custom formats, so by default the pattern string alone
     * decides the output. Tests pass built-in ids such as 14, 0 and 49 where the id matters.
     */
    private fun bicim(deger: Double, desen: String, kimlik: Int = 164) = ValueFormatter.formatNumber(deger, kimlik, desen)

    @Test fun sayiDesenleriTurkceAyraclarlaUygulanir() {
        // Thousands are grouped with dots, decimals use a comma, and rounding keeps two places.
        assertEquals("1.234.567,89", bicim(1234567.891, "#,##0.00"))
        assertEquals("-1.234,50", bicim(-1234.5, "#,##0.00"))
        // 0.0# always shows one decimal and adds the second only when it is nonzero.
        assertEquals("1,25" to "1,0", bicim(1.25, "0.0#") to bicim(1.0, "0.0#"))
        // 2.5 with pattern 0 gives 3, so a half rounds up rather than to even.
        assertEquals("3", bicim(2.5, "0"))
        // The % sign multiplies by 100, so 0.1234 shows as 12,34%.
        assertEquals("12,34%", bicim(0.1234, "0.00%"))
        assertEquals("1.234,50 TL", bicim(1234.5, "#,##0.00 \"TL\""))
        // The colour tag is dropped from the text.
        assertEquals("12,0", bicim(12.0, "[Red]0.0"))
    }

    @Test fun bolumIsaretVeSifiraGoreSecilir() {
        // The second section formats negatives using the absolute value and adds its own
        // parentheses. Zero falls back to the first section when only two sections exist.
        assertEquals("(1.234)", bicim(-1234.0, "#,##0;(#,##0)"))
        assertEquals("0", bicim(0.0, "#,##0;(#,##0)"))
        // An empty third section prints zero as empty text, while a quoted literal there prints
        // that literal.
        assertEquals("", bicim(0.0, "#,##0;-#,##0;"))
        assertEquals("-", bicim(0.0, "#,##0;-#,##0;\"-\""))
    }

    @Test fun haneSablonuTelefonuVeKisaSayiyiDoldurur() {
        val tel = "0 (000) 000 00 00"
        // Digits fill the 0 placeholders from the right, across the literal spaces and
        // parentheses.
        assertEquals("0 (532) 123 45 67", bicim(5321234567.0, tel))
        // A shorter number is padded on the left with zeros.
        assertEquals("0 (000) 123 45 67", bicim(1234567.0, tel))
        // Seven digits for six placeholders: the extra digit goes into the leftmost group, giving
        // 1234-567.
        assertEquals("1234-567", bicim(1234567.0, "000-000"))
        // # placeholders with no digit to show are dropped along with the separator before them,
        // so 45 stays 45.
        assertEquals("45", bicim(45.0, "###-###"))
        assertEquals("", bicim(0.0, "000-000"))
        // Five zeros pad 1234 to 01234.
        assertEquals("01234", bicim(1234.0, "00000"))
    }

    @Test fun tarihVeSaatDesenleri() {
        // 45356 = 05.03.2024; yerleşik 14 numaralı biçim de Türkçe gün.ay.yıl gösterilir.
        assertEquals("05.03.2024", bicim(45356.0, "m/d/yy", 14))
        // mmmm gives the Turkish month name, and d is not zero-padded.
        assertEquals("5 Mart 2024", bicim(45356.0, "d mmmm yyyy"))
        // The fraction of a day is the time: 0.5 is 12:00 and 0.75 is 18:00.
        assertEquals("05.03.2024 12:00", bicim(45356.5, "dd.mm.yyyy hh:mm"))
        assertEquals("18:00", bicim(0.75, "hh:mm"))
        // [h]:mm geçen süresi gün.ay tarihi değil, toplam saattir.
        assertEquals("30:15", bicim(1.25 + 15.0 / 1440, "[h]:mm"))
    }

    @Test fun genelBicimVeHucreTurleri() {
        // The general form rounds to 15 significant digits, so the stored error disappears and the
        // decimal comma is used.
        assertEquals("2,3", ValueFormatter.general(2.2999999999999998))
        assertEquals("-3", ValueFormatter.general(-3.0))
        // Large whole numbers are written out in full, with no exponent.
        assertEquals("100000000000000000000", ValueFormatter.general(1e20))
        // NaN comes out as the Turkish #SAYI! error text.
        assertEquals("#SAYI!", bicim(Double.NaN, "General", 0))
        // The text format @ still shows a number in general form with a decimal comma.
        assertEquals("12,5", bicim(12.5, "@", 49))
        // A known error code maps to its Excel text, and an unknown code such as 99 gives #HATA.
        assertEquals("#DIV/0!" to "#HATA", ValueFormatter.errorText(FormulaError.DIV0.code) to ValueFormatter.errorText(99))

        XSSFWorkbook().use { wb ->
            val satir = wb.createSheet("S").createRow(0)
            val ev = wb.creationHelper.createFormulaEvaluator()
            satir.createCell(0).setCellValue(true)
            // Booleans are shown in Turkish.
            assertEquals("DOĞRU", ValueFormatter.format(satir.getCell(0), ev))
            // Hesaplanamayan formülde Excel'in kaydettiği sonuç gösterilir.
            satir.createCell(1).apply { cellFormula = "CELL(\"row\",A1)"; setCellValue(7.0) }
            assertEquals("7", ValueFormatter.format(satir.getCell(1), ev))
        }
    }
}
