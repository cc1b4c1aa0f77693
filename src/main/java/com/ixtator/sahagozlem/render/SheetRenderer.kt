/*
 * Draws one worksheet of an Apache POI XLSX workbook onto an Android Canvas, with coordinates in
 * points measured from the top-left of a chosen cell range. The constructor fixes that range,
 * builds running column and row edge arrays, indexes merged regions and decodes anchored pictures.
 * Each cell's style, formatted text, paint and alignment are resolved once into a CellVisual and
 * cached until the document's modCount changes. The draw pass then paints fills, grid, text,
 * borders and pictures in that order, limited to the cells under the clip rectangle. Calls are
 * made while holding the doc monitor.
 */
package com.ixtator.sahagozlem.render

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils

import com.ixtator.sahagozlem.excel.PoiColors
import com.ixtator.sahagozlem.excel.ValueFormatter
import com.ixtator.sahagozlem.excel.WorkbookDoc

import kotlin.math.max
import kotlin.math.min

import org.apache.poi.ss.usermodel.BorderStyle
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.FillPatternType
import org.apache.poi.ss.usermodel.FontUnderline
import org.apache.poi.ss.usermodel.HorizontalAlignment
import org.apache.poi.ss.usermodel.VerticalAlignment
import org.apache.poi.ss.util.AreaReference
import org.apache.poi.ss.util.CellRangeAddress
import org.apache.poi.xssf.usermodel.XSSFCellStyle
import org.apache.poi.xssf.usermodel.XSSFColor
import org.apache.poi.xssf.usermodel.XSSFPicture
import org.apache.poi.xssf.usermodel.XSSFSheet

/**
 * Tek bir sayfanın (sheet) düşük seviye ressamı: hücre değerleri, biçim, sınırlar,
 * birleşmiş hücreler ve resimler.
 *
 * @param range çizilecek hücre aralığı (null → kullanılan/baskı alanı bölgesi)
 */
class SheetRenderer(
    private val doc: WorkbookDoc,
    val sheetName: String,
    range: CellRangeAddress? = null,
) {
    val sheet: XSSFSheet = doc.workbook.getSheet(sheetName)

    /**
     * Maps the top-left cell of each merged region, keyed by key(r, c), to the whole region.
     * cellRect uses it to span the merge, and the text code uses it to block overflow.
     */
    private val mergedByTopLeft = HashMap<Long, CellRangeAddress>()
    /**
     * Maps every cell of a merged region except its top-left cell to the region. Cells found here
     * are skipped for fill and text, and anchorOf resolves them to the anchor.
     */
    private val mergedCover = HashMap<Long, CellRangeAddress>()
    /**
     * Picture rectangles in sheet points, paired with decoded bitmaps. They are filled once by
     * loadPictures and drawn last.
     */
    private val pictures = ArrayList<Pair<RectF, Bitmap>>()
    /**
     * Holds null values too, so a cell with no cell object and no style is not looked up again.
     */
    private val visualCache = HashMap<Long, CellVisual?>()
    /**
     * The doc.modCount that visualCache was built against. The value -1 forces a clear on the
     * first lookup.
     */
    private var cacheMod = -1L

    val firstRow: Int
    val lastRow: Int
    val firstCol: Int
    val lastCol: Int

    // Sütun/satır birikimli kenar konumları (punto), binary search için.
    val colX: FloatArray
    val rowY: FloatArray
    val width: Float get() = colX.last()
    val height: Float get() = rowY.last()

    /**
     * Index i of colX is the left edge of column firstCol + i. Out-of-range columns clamp to the
     * outer edges, so such a column has zero width at the border.
     */
    fun colLeft(c: Int) = colX[(c - firstCol).coerceIn(0, colX.size - 1)]
    fun colRight(c: Int) = colX[(c - firstCol + 1).coerceIn(0, colX.size - 1)]
    fun rowTop(r: Int) = rowY[(r - firstRow).coerceIn(0, rowY.size - 1)]
    fun rowBottom(r: Int) = rowY[(r - firstRow + 1).coerceIn(0, rowY.size - 1)]

    /**
     * Binary search for the largest index in 0..size-2 whose edge is <= v. With edges [0, 48, 96,
     * 150] and v = 100, it returns 2. Values below the first edge give 0. Where a zero-width
     * column or row repeats an edge, the later index wins.
     */
    private fun indexAt(edges: FloatArray, v: Float): Int {
        var lo = 0; var hi = edges.size - 2
        while (lo < hi) { val mid = (lo + hi + 1) / 2; if (edges[mid] <= v) lo = mid else hi = mid - 1 }
        return lo
    }
    fun colAt(x: Float) = firstCol + indexAt(colX, x)
    fun rowAt(y: Float) = firstRow + indexAt(rowY, y)

    /**
     * Returns the top-left cell of the merge that covers (r, c), or (r, c) itself when the cell is
     * not covered.
     */
    fun anchorOf(r: Int, c: Int): Pair<Int, Int> {
        val m = mergedCover[key(r, c)]
        return if (m == null) r to c else m.firstRow to m.firstColumn
    }
    /**
     * A merge anchor gets the rectangle of the whole region. Any other cell, including a covered
     * one, gets its own rectangle.
     */
    fun cellRect(r: Int, c: Int): RectF {
        mergedByTopLeft[key(r, c)]?.let {
            return RectF(colLeft(it.firstColumn), rowTop(it.firstRow),
                colRight(it.lastColumn), rowBottom(it.lastRow))
        }
        return RectF(colLeft(c), rowTop(r), colRight(c), rowBottom(r))
    }

    init {
        // With no explicit range, the print area or the used cells decide what is drawn.
        val effectiveRange = range ?: usedRange(doc, sheet)
        firstRow = effectiveRange.firstRow
        // Clamping last to first guarantees at least one row and one column, so the edge arrays
        // always hold two or more entries.
        lastRow = maxOf(effectiveRange.lastRow, effectiveRange.firstRow)
        firstCol = effectiveRange.firstColumn
        lastCol = maxOf(effectiveRange.lastColumn, effectiveRange.firstColumn)

        // Kolon genliği ve satır yüksekliği birikimli kenar konumları.
        // Sütun genişliği piksel × 0.75 ile punto olarak alınır.
        val colX = FloatArray(lastCol - firstCol + 2)
        for (c in firstCol..lastCol)
            // A hidden column adds 0, so its two edges coincide. Example: 64 px becomes 48 pt.
            colX[c - firstCol + 1] = colX[c - firstCol] +
                if (sheet.isColumnHidden(c)) 0f else sheet.getColumnWidthInPixels(c) * 0.75f
        this.colX = colX

        val rowY = FloatArray(lastRow - firstRow + 2)
        val defH = sheet.defaultRowHeightInPoints
        for (r in firstRow..lastRow) {
            val row = sheet.getRow(r)
            // A missing row takes the sheet default height and a zero-height row takes 0. A tall
            // row's heightInPoints is added directly.
            val h = if (row == null) defH else if (row.zeroHeight) 0f else row.heightInPoints
            rowY[r - firstRow + 1] = rowY[r - firstRow] + h
        }
        this.rowY = rowY

        // Every merge on the sheet is indexed, including merges outside the drawn range. Lookups
        // are only made for cells in range.
        for (m in sheet.mergedRegions) {
            mergedByTopLeft[key(m.firstRow, m.firstColumn)] = m
            for (rr in m.firstRow..m.lastRow) for (cc in m.firstColumn..m.lastColumn)
                if (rr != m.firstRow || cc != m.firstColumn) mergedCover[key(rr, cc)] = m
        }
        // Must run after colX and rowY are assigned, because anchors are converted through colLeft
        // and rowTop.
        loadPictures()
    }

    private val fillPaint = Paint().apply { style = Paint.Style.FILL }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.SQUARE
    }
    private val gridPaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.rgb(218, 220, 224)
        strokeWidth = 0f
    }

    /**
     * Stroke width in points, ARGB color, and on/off dash lengths (null draws a solid line).
     */
    private class Border(val width: Float, val color: Int, val dash: FloatArray?)

    private class CellVisual(
        val text: String,
        val fill: Int?,
        val top: Border?,
        val bottom: Border?,
        val left: Border?,
        val right: Border?,
        val paint: TextPaint,
        val hAlign: Layout.Alignment,
        val vAlign: VerticalAlignment,
        val wrap: Boolean,
        val shrink: Boolean,
        val indent: Float,
        val rotation: Int,
        val leftAligned: Boolean,
    ) {
        // Son kurulan düzen ve kurulduğu genişlik (önbellek).
        var layout: StaticLayout? = null
        /**
         * Width, in TEXT_SCALE units, at which layout was built. A different width forces a
         * rebuild.
         */
        var layoutWidth = -1f
    }

    private fun loadPictures() {
        // A sheet without a drawing, or one whose drawing cannot be read, has no pictures.
        val patriarch = runCatching { sheet.drawingPatriarch }.getOrNull() ?: return
        for (shape in patriarch.shapes) {
            val pic = shape as? XSSFPicture ?: continue
            runCatching {
                val a = pic.clientAnchor
                val data = pic.pictureData.data
                val bmp = BitmapFactory.decodeByteArray(data, 0, data.size) ?: return@runCatching
                // EMU → punto (12700 EMU = 1 pt)
                val left = colLeft(a.col1.toInt()) + a.dx1 / 12700f
                val top = rowTop(a.row1) + a.dy1 / 12700f
                val right = colLeft(a.col2.toInt()) + a.dx2 / 12700f
                val bottom = rowTop(a.row2) + a.dy2 / 12700f
                // Example: dx1 = 25400 adds 2 pt inside the anchor column. An anchor with zero or
                // negative size is dropped, and a picture that fails to decode is skipped without
                // stopping the loop.
                if (right > left && bottom > top) pictures += RectF(left, top, right, bottom) to bmp
            }
        }
    }

    /**
     * Widths are in points. DOUBLE is drawn as one thicker solid line, and unlisted styles fall
     * back to 0.6 pt.
     */
    private fun border(style: BorderStyle?, color: XSSFColor?): Border? {
        if (style == null || style == BorderStyle.NONE) return null
        val w = when (style) {
            BorderStyle.THIN -> 0.6f
            BorderStyle.HAIR -> 0.4f
            BorderStyle.MEDIUM, BorderStyle.MEDIUM_DASHED, BorderStyle.MEDIUM_DASH_DOT,
            BorderStyle.MEDIUM_DASH_DOT_DOT, BorderStyle.SLANTED_DASH_DOT -> 1.3f
            BorderStyle.THICK -> 2.0f
            BorderStyle.DOUBLE -> 1.8f
            else -> 0.6f
        }
        // Only dotted, dashed and dash-dot styles get an interval array. The array alternates on
        // and off lengths in points and is passed to DashPathEffect with phase 0.
        val dash = when (style) {
            BorderStyle.DOTTED, BorderStyle.HAIR -> floatArrayOf(1f, 1.5f)
            BorderStyle.DASHED, BorderStyle.MEDIUM_DASHED -> floatArrayOf(3f, 2f)
            BorderStyle.DASH_DOT, BorderStyle.MEDIUM_DASH_DOT, BorderStyle.SLANTED_DASH_DOT ->
                floatArrayOf(4f, 1.5f, 1f, 1.5f)
            BorderStyle.DASH_DOT_DOT, BorderStyle.MEDIUM_DASH_DOT_DOT ->
                floatArrayOf(4f, 1.5f, 1f, 1.5f, 1f, 1.5f)
            else -> null
        }
        return Border(w, colorOf(color) ?: Color.BLACK, dash)
    }

    // ── hücre görünümü çözümü ───────────
    private fun visual(r: Int, c: Int): CellVisual? {
        // Any change to the document drops every cached visual, so edits show on the next draw.
        if (cacheMod != doc.modCount) { visualCache.clear(); cacheMod = doc.modCount }
        val k = key(r, c)
        // containsKey separates a cached null, meaning an empty unstyled cell, from a cell never
        // seen.
        if (visualCache.containsKey(k)) return visualCache[k]
        val v = buildVisual(r, c)
        visualCache[k] = v
        return v
    }

    private fun buildVisual(r: Int, c: Int): CellVisual? {
        val row = sheet.getRow(r)
        val cell = row?.getCell(c)
        // The style comes from the cell, then the row style, then the column style. An empty cell
        // in a styled row or column still gets fill and borders.
        val style = (cell?.cellStyle as? XSSFCellStyle)
            ?: (row?.rowStyle as? XSSFCellStyle)
            ?: (sheet.getColumnStyle(c) as? XSSFCellStyle)
        // Null means nothing to draw at all: no text, fill or border.
        if (cell == null && style == null) return null
        // Formatting errors give empty text. Trailing newlines and spaces are removed so they add
        // no blank wrapped lines.
        val text = cell?.let { runCatching { ValueFormatter.format(it, doc.evaluator) }.getOrDefault("") }
            ?.trimEnd('\n', '\r', ' ') ?: ""

        // A fill is drawn only for a set, non-empty pattern. The foreground color is preferred and
        // the background color is the fallback. It stays null when neither color resolves.
        val fill = if (style != null && style.fillPattern != null &&
            style.fillPattern != FillPatternType.NO_FILL) {
            colorOf(style.fillForegroundXSSFColor) ?: colorOf(style.fillBackgroundXSSFColor)
        } else null

        // Yazı boyutu 4× tutulur: metin 4× ölçekte düzenlenir, sonra
        // canvas.scale(0.25) ile çizilir.
        val tp = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG or
            Paint.SUBPIXEL_TEXT_FLAG)
        val font = style?.font
        // Font size falls back to 11 pt when the font is missing or reports 0. For example, 11 pt
        // becomes a 44 px paint size.
        var sizePt = font?.fontHeightInPoints?.toFloat()?.takeIf { it > 0f } ?: 11f
        tp.textSize = sizePt * TEXT_SCALE
        val bold = font?.bold == true
        val italic = font?.italic == true
        val name = (font?.fontName ?: "").lowercase()
        // The font name is matched by substring onto Android's generic serif, monospace or sans
        // families, so the exact typeface is not loaded.
        val family = when {
            name.contains("times") || name.contains("georgia") || name.contains("garamond") ||
                    name.contains("cambria") -> Typeface.SERIF
            name.contains("courier") || name.contains("consol") -> Typeface.MONOSPACE
            else -> Typeface.SANS_SERIF
        }
        tp.typeface = Typeface.create(family, when {
            bold && italic -> Typeface.BOLD_ITALIC
            bold -> Typeface.BOLD
            italic -> Typeface.ITALIC
            else -> Typeface.NORMAL
        })
        tp.color = colorOf(font?.xssfColor, isFont = true) ?: Color.BLACK
        // Any underline kind other than NONE, single or double, turns on the paint's single
        // underline.
        tp.isUnderlineText = font != null && font.underline != FontUnderline.NONE.byteValue
        tp.isStrikeThruText = font?.strikeout == true

        // Formulas count as numeric when they evaluate to a number. An evaluation failure counts
        // as text.
        val numeric = cell != null && (cell.cellType == CellType.NUMERIC ||
                (cell.cellType == CellType.FORMULA && runCatching {
                    doc.evaluator.evaluate(cell)?.cellType == CellType.NUMERIC
                }.getOrDefault(false)))
        // GENERAL alignment puts numbers on the right and everything else on the left. FILL,
        // JUSTIFY and other unlisted values fall back to left.
        val ha = style?.alignment ?: HorizontalAlignment.GENERAL
        val align = when (ha) {
            HorizontalAlignment.CENTER, HorizontalAlignment.CENTER_SELECTION,
            HorizontalAlignment.DISTRIBUTED -> Layout.Alignment.ALIGN_CENTER
            HorizontalAlignment.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
            HorizontalAlignment.GENERAL ->
                if (numeric) Layout.Alignment.ALIGN_OPPOSITE else Layout.Alignment.ALIGN_NORMAL
            else -> Layout.Alignment.ALIGN_NORMAL
        }
        // indent is 7 pt per indention level. wrap is forced on whenever the text contains a line
        // break.
        return CellVisual(
            text = text,
            fill = fill,
            top = border(style?.borderTop, style?.topBorderXSSFColor),
            bottom = border(style?.borderBottom, style?.bottomBorderXSSFColor),
            left = border(style?.borderLeft, style?.leftBorderXSSFColor),
            right = border(style?.borderRight, style?.rightBorderXSSFColor),
            paint = tp,
            hAlign = align,
            vAlign = style?.verticalAlignment ?: VerticalAlignment.BOTTOM,
            wrap = style?.wrapText == true || text.contains('\n'),
            shrink = style?.shrinkToFit == true,
            indent = (style?.indention?.toFloat() ?: 0f) * 7f,
            rotation = style?.rotation?.toInt() ?: 0,
            leftAligned = align == Layout.Alignment.ALIGN_NORMAL,
        )
    }

    // ── çizim ───────────────────────────────────────────────────────────
    // Yalnızca clip dikdörtgenine düşen hücreler çizilir. Sıra: dolgular,
    // ızgara, metinler, sınırlar, resimler.
    fun draw(canvas: Canvas, clip: RectF, grid: Boolean) = synchronized(doc) {
        // The draw cannot proceed without at least one column and one row edge.
        if (rowY.size < 2 || colX.size < 2) return@synchronized
        val r0 = rowAt(max(0f, clip.top))
        // Keeping the bottom and right limits just inside the sheet's extent stops the clip from
        // selecting a row or column past the last one.
        val r1 = rowAt(min(height - 0.01f, clip.bottom))
        val c0 = colAt(max(0f, clip.left))
        val c1 = colAt(min(width - 0.01f, clip.right))
        // Görünür alana değen birleşimler; sol-üst hücreleri görünür alanın
        // dışında olabilir.
        val merged = sheet.mergedRegions.filter {
            // Only merges whose top-left lies inside the rendered range are kept, so their anchor
            // lookups land on real edges.
            it.lastRow >= r0 && it.firstRow <= r1 && it.lastColumn >= c0 && it.firstColumn <= c1 &&
                    it.firstRow >= firstRow && it.firstColumn >= firstCol
        }

        // 1) Dolgular
        for (r in r0..r1) for (c in c0..c1) {
            // A covered cell is painted by its anchor's full rectangle instead of by itself.
            if (mergedCover.containsKey(key(r, c))) continue
            visual(r, c)?.fill?.let { fillPaint.color = it; canvas.drawRect(cellRect(r, c), fillPaint) }
        }
        // These anchors lie above or left of the visible cells but their region reaches into view,
        // so the first loop never visited them.
        for (m in merged) {
            if (m.firstRow in r0..r1 && m.firstColumn in c0..c1) continue
            visual(m.firstRow, m.firstColumn)?.fill?.let {
                fillPaint.color = it
                canvas.drawRect(cellRect(m.firstRow, m.firstColumn), fillPaint)
            }
        }

        // 2) Izgara çizgileri; birleşim alanlarının içi dolgu rengiyle (yoksa
        // beyaz) yeniden boyanır, böylece içlerinden ızgara geçmez.
        if (grid) {
            // Lines run one past r1 and c1 so the bottom and right edges of the last visible cells
            // are included.
            for (r in r0..r1 + 1) { val y = rowTop(r); canvas.drawLine(colLeft(c0), y, colRight(c1), y, gridPaint) }
            for (c in c0..c1 + 1) { val x = colLeft(c); canvas.drawLine(x, rowTop(r0), x, rowBottom(r1), gridPaint) }
            for (m in merged) {
                // An unfilled merge is painted white. This also covers grid lines that were just
                // drawn across it.
                val v = visual(m.firstRow, m.firstColumn); val bg = v?.fill ?: Color.WHITE
                fillPaint.color = bg
                val rc = cellRect(m.firstRow, m.firstColumn)
                // The 0.3 pt inset leaves the grid lines on the merge's outer edge visible.
                canvas.drawRect(rc.left + 0.3f, rc.top + 0.3f, rc.right - 0.3f, rc.bottom - 0.3f, fillPaint)
            }
        }

        // 3) Metinler; birleşimlerin metni sol-üst hücreden çizilir.
        for (r in r0..r1) for (c in c0..c1) {
            // The anchor draws the merged text across the full region, so drawing again here would
            // duplicate it.
            if (mergedCover.containsKey(key(r, c))) continue   // birleşimle örtülen hücre
            drawText(canvas, r, c, c1)
        }
        // As with fills, an anchor outside view still draws its text so the visible part of the
        // region shows it.
        for (m in merged) {
            if (m.firstRow in r0..r1 && m.firstColumn in c0..c1) continue
            drawText(canvas, m.firstRow, m.firstColumn, c1)
        }
        // Long text of the nearest filled cell left of the view may overflow into it.
        for (r in r0..r1) {
            var c = c0 - 1
            while (c >= firstCol && isEmptyAt(r, c)) c--
            if (c < firstCol || mergedCover.containsKey(key(r, c)) || mergedByTopLeft.containsKey(key(r, c))) continue
            drawText(canvas, r, c, c1)
        }

        // 4) Sınırlar — dolgu ve metinlerin üstünde.
        for (r in r0..r1) for (c in c0..c1) {
            val v = visual(r, c) ?: continue
            // For covered cells and anchors, m gives the region, so only edges on the region's
            // outline are stroked and inner edges stay clear.
            val m = mergedCover[key(r, c)] ?: mergedByTopLeft[key(r, c)]
            val L = colLeft(c); val T = rowTop(r); val R = colRight(c); val B = rowBottom(r)
            if (m == null || r == m.firstRow) v.top?.let { line(canvas, it, L, T, R, T) }
            if (m == null || r == m.lastRow) v.bottom?.let { line(canvas, it, L, B, R, B) }
            if (m == null || c == m.firstColumn) v.left?.let { line(canvas, it, L, T, L, B) }
            if (m == null || c == m.lastColumn) v.right?.let { line(canvas, it, R, T, R, B) }
            // Görünür alanın hemen solundaki/üstündeki hücrenin sağ/alt sınırı da çizilir.
            if (c == c0 && c > firstCol) visual(r, c - 1)?.right?.let { line(canvas, it, L, T, L, B) }
            // Cells at c0 - 1 and r0 - 1 are never iterated. Their right and bottom borders share
            // an edge with the first visible column or row, so they are drawn here.
            if (r == r0 && r > firstRow) visual(r - 1, c)?.bottom?.let { line(canvas, it, L, T, R, T) }
        }

        // 5) Resimler
        for ((rect, bmp) in pictures) {
            // RectF.intersects tests the two rectangles, so pictures outside the clip cost
            // nothing.
            if (!RectF.intersects(rect, clip)) continue
            fillPaint.color = Color.BLACK
            fillPaint.isFilterBitmap = true
            canvas.drawBitmap(bmp, null, rect, fillPaint)
        }
    }

    /**
     * The shared linePaint is reset on every call. A solid border must clear any dash effect left
     * over from an earlier one.
     */
    private fun line(canvas: Canvas, b: Border, x0: Float, y0: Float, x1: Float, y1: Float) {
        linePaint.strokeWidth = b.width
        linePaint.color = b.color
        linePaint.pathEffect = b.dash?.let { DashPathEffect(it, 0f) }
        canvas.drawLine(x0, y0, x1, y1, linePaint)
    }

    // Excel döndürme değerini çizim açısına (derece) çevirir.
    private fun angleOf(rotation: Int): Int = when {
        rotation == 0 -> 0
        rotation in 1..90 -> rotation
        // Values 91..180 mean a clockwise tilt of value - 90 degrees. For example, 135 becomes
        // -45.
        rotation in 91..180 -> -(rotation - 90)
        // 255 is the stacked-vertical setting, drawn here as text turned 90 degrees.
        rotation == 255 -> 90                     // dikey metin
        else -> 0
    }

    /**
     * Draws the text centered on the cell center, rotated by angle, and clipped to the cell.
     */
    private fun drawRotatedText(canvas: Canvas, v: CellVisual, rect: RectF, angle: Int) {
        // Düzen genişliği: ±90°'de hücre yüksekliği, aksi halde genişliği.
        val maxW = Math.max(1f, (if (Math.abs(angle) == 90) rect.height() else rect.width()) - 4f) * TEXT_SCALE

        // The cached layout is reused when the width is unchanged. Because a cell's angle is
        // fixed, this path and drawText never build layouts for the same cell.
        val layout = v.layout.let { cached ->
            if (cached == null || v.layoutWidth != maxW) {
                val t = if (v.wrap) v.text else v.text.replace('\n', ' ')
                // Without wrap, the width is at least the measured text plus 2, so the layout
                // stays on one line.
                val w = if (v.wrap) maxW.toInt().coerceAtLeast(1) else Math.max(maxW, v.paint.measureText(t) + 2).toInt()
                StaticLayout.Builder.obtain(t, 0, t.length, v.paint, w)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).setIncludePad(false).build()
                    .also { v.layout = it; v.layoutWidth = maxW }
            } else cached
        }
        // Layout sizes are in TEXT_SCALE units. Dividing by TEXT_SCALE gives points for centering
        // before the canvas is scaled down.
        val dw = layout.width / TEXT_SCALE
        val dh = layout.height / TEXT_SCALE
        canvas.save()
        canvas.clipRect(rect)
        // The layout is moved to the cell center, rotated, then shifted back by half its size so
        // it turns about its own middle.
        canvas.translate(rect.centerX(), rect.centerY())
        canvas.rotate(-angle.toFloat())  // negatif açı saat yönünün tersine döndürür
        canvas.translate(-dw / 2f, -dh / 2f)
        canvas.scale(1f / TEXT_SCALE, 1f / TEXT_SCALE)
        layout.draw(canvas)
        canvas.restore()
    }

    /**
     * Used to decide whether centered text may spill to a side. Columns outside the range count as
     * empty, while merged cells count as occupied.
     */
    private fun isEmptyAt(r: Int, c: Int): Boolean {
        if (c < firstCol || c > lastCol) return true        // alan dışı = boş
        if (mergedCover.containsKey(key(r, c)) || mergedByTopLeft.containsKey(key(r, c))) return false
        return visual(r, c)?.text.isNullOrEmpty()
    }

    /**
     * Lays out and draws one cell's text, including overflow into neighbors, shrink-to-fit and
     * vertical placement.
     */
    private fun drawText(canvas: Canvas, r: Int, c: Int, visibleLastCol: Int) {
        val v = visual(r, c) ?: return
        if (v.text.isEmpty()) return
        val rect = cellRect(r, c)

        val angle = angleOf(v.rotation)
        if (angle != 0) { drawRotatedText(canvas, v, rect, angle); return }

        // 2 pt of padding is kept on each side. The indent moves the left edge, and for
        // right-aligned text the right edge too.
        var startX = rect.left + PAD + v.indent
        var right = rect.right - PAD
        if (v.hAlign == Layout.Alignment.ALIGN_OPPOSITE) right -= v.indent

        // Sola hizalı uzun metin, Excel gibi boş sağ komşu hücrelere taşar.
        if (!v.wrap && !v.shrink && v.leftAligned && !mergedByTopLeft.containsKey(key(r, c))) {
            // Example: with 48 pt columns starting at 0, text needing 100 pt in column 0 has 44 pt
            // (2 to 46). Adding column 1 gives 92 pt and adding column 2 gives 140 pt, so the loop
            // stops after two columns.
            val neededW = v.paint.measureText(v.text) / TEXT_SCALE
            var cc = c + 1
            // Stops at the range's last column, at any merged cell, or at a neighbor with text. A
            // neighbor whose visual is null counts as empty.
            while ((right - startX) < neededW && cc <= lastCol) {
                if ((mergedCover.containsKey(key(r, cc)) || mergedByTopLeft.containsKey(key(r, cc)))) break
                val rgt = visual(r, cc)
                if (rgt != null && rgt.text.isNotEmpty()) break
                right = colRight(cc) - PAD
                cc++
            }
        }

        // Ortalı uzun metin: iki komşu da boşsa her iki yana eşit taşar.
        if (v.hAlign == Layout.Alignment.ALIGN_CENTER && !v.wrap && !v.shrink &&
            !mergedByTopLeft.containsKey(key(r, c))) {
            // Centered text spreads evenly both ways, but only when both immediate neighbors are
            // empty.
            val neededW = v.paint.measureText(v.text) / TEXT_SCALE
            val avail = right - startX
            if (neededW > avail && isEmptyAt(r, c - 1) && isEmptyAt(r, c + 1)) {
                // Example: 60 pt needed with 44 pt available gives extra = 9, so 9 pt is added on
                // each side, 1 pt more than the exact overhang.
                val extra = (neededW - avail) / 2 + 1
                startX -= extra; right += extra
            }
        }
        // The width is floored at 1 pt so a zero-width hidden column still builds a valid layout.
        val wrapW = Math.max(1f, right - startX)

        // Düzen 4× ölçekte kurulur.
        val maxW = wrapW * TEXT_SCALE
        // Düzen, ölçüldüğü genişlikle birlikte önbelleğe alınır.
        val base = v.layout
        // A layout is rebuilt when none is cached or when the available width changed, for example
        // through different overflow.
        val layout: StaticLayout = if (base == null || v.layoutWidth != maxW) {
            val p = TextPaint(v.paint)
            if (v.shrink && !v.wrap) {
                val w = p.measureText(v.text)
                if (w > maxW) {
                    // The size is scaled so the single line just fits. Example: size 44 with text
                    // 400 wide in 176 gives 19.36.
                    p.textSize = v.paint.textSize * maxW / w
                }
            }
            fun layoutFor(paint: TextPaint): StaticLayout {
                val t = if (v.wrap) v.text else v.text.replace('\n', ' ')
                // A non-wrapped layout is never narrower than its text plus 2, so it stays on one
                // line.
                val w = if (v.wrap) maxW.toInt().coerceAtLeast(1) else Math.max(maxW, paint.measureText(t) + 2).toInt()
                return StaticLayout.Builder.obtain(t, 0, t.length, paint, w)
                    .setAlignment(v.hAlign).setIncludePad(false).setLineSpacing(0f, 1f)
                    .setEllipsize(if (v.wrap) null else TextUtils.TruncateAt.END)
                    .build()
            }
            var lay = layoutFor(p)
            // Küçülterek sığdır + kaydır: metin hücre yüksekliğine sığana dek yazı
            // küçültülür (en çok 12 adım, en az 16).
            if (v.shrink && v.wrap) {
                // The target is the cell height minus 2 pt, expressed in TEXT_SCALE units.
                val target = (rect.height() - 2f) * TEXT_SCALE
                var safety = 0
                // Each step multiplies the size by 0.92, for at most 12 steps. The size never
                // drops below 16 (4 pt once scaled).
                while (lay.height > target && safety < 12 && p.textSize > 16f) {
                    p.textSize = Math.max(16f, p.textSize * 0.92f)
                    lay = layoutFor(p)
                    safety++
                }
            }
            // The shrunken layout is cached under its width. Later draws at the same width skip
            // the measuring loop.
            lay.also { v.layout = it; v.layoutWidth = maxW }
        } else base

        val textH = layout.height / TEXT_SCALE
        // BOTTOM and any unlisted alignment sit 1 pt above the cell bottom, and TOP sits 1 pt
        // below the top. The remaining alignments are centered.
        val ty = when (v.vAlign) {
            VerticalAlignment.TOP -> rect.top + 1f
            VerticalAlignment.CENTER, VerticalAlignment.JUSTIFY,
            VerticalAlignment.DISTRIBUTED -> rect.top + (rect.height() - textH) / 2
            else -> rect.bottom - textH - 1f
        }
        // Wrapped layouts are exactly wrapW wide and align internally. A one-line layout may be
        // wider, so right and center alignment are placed by its measured width.
        val tx = if (v.wrap) startX
        else if (v.hAlign == Layout.Alignment.ALIGN_OPPOSITE) right - layout.width / TEXT_SCALE
        else if (v.hAlign == Layout.Alignment.ALIGN_CENTER) startX + (wrapW - layout.width / TEXT_SCALE) / 2
        else startX
        canvas.save()
        // The clip covers only the text's horizontal span, which may include overflow columns,
        // plus 0.5 pt, and is vertically limited to the cell.
        canvas.clipRect(startX - 0.5f, rect.top, right + 0.5f, rect.bottom)
        canvas.translate(tx, ty)
        canvas.scale(1f / TEXT_SCALE, 1f / TEXT_SCALE)
        layout.draw(canvas)
        canvas.restore()
    }

    companion object {
        /** Çizilecek alan: baskı alanı, yoksa kullanılan hücrelerin sınırı. */
        fun usedRange(doc: WorkbookDoc, sheet: XSSFSheet, usePrintArea: Boolean = true): CellRangeAddress {
            // The print area is looked up by this sheet's index in the workbook.
            val idx = doc.workbook.getSheetIndex(sheet)
            if (usePrintArea) {
                val area = doc.workbook.getPrintArea(idx)
                if (area != null) runCatching {
                    // Only the first range before a comma is parsed, without its sheet prefix. A
                    // parse failure falls through to scanning the cells.
                    val firstPart = area.split(',').first().substringAfterLast('!')
                    val ref = AreaReference(firstPart, doc.workbook.spreadsheetVersion)
                    return CellRangeAddress(
                        ref.firstCell.row, ref.lastCell.row,
                        ref.firstCell.col.toInt(), ref.lastCell.col.toInt())
                }
            }
            // The range always starts at A1. A sheet with no content returns the single cell A1.
            var lastRow = 0; var lastCol = 0
            // lastRowNum is -1 for a sheet without rows, which skips the scan.
            if (sheet.lastRowNum >= 0) for (r in 0..sheet.lastRowNum) {
                val row = sheet.getRow(r) ?: continue
                val first = row.firstCellNum.toInt().coerceAtLeast(0)
                // lastCellNum is one past the last cell, or -1 for a row without cells, which
                // leaves this loop empty.
                for (c in first until row.lastCellNum.toInt()) {
                    val cell = row.getCell(c) ?: continue
                    if (cell.cellType != CellType.BLANK) { lastRow = maxOf(lastRow, r); lastCol = maxOf(lastCol, c) }
                }
            }
            // Merges widen the range even when their cells are blank, so the whole region is
            // drawn.
            for (m in sheet.mergedRegions) { lastRow = maxOf(lastRow, m.lastRow); lastCol = maxOf(lastCol, m.lastColumn) }
            // Pictures widen it to their anchor's end cell, so a picture past the last filled cell
            // is drawn whole.
            val shapes = runCatching { sheet.drawingPatriarch?.shapes }.getOrNull().orEmpty()
            for (p in shapes) (p as? XSSFPicture)?.clientAnchor?.let {
                lastRow = maxOf(lastRow, it.row2); lastCol = maxOf(lastCol, it.col2.toInt())
            }
            // Blank cells that have only a style do not widen the range.
            return CellRangeAddress(0, lastRow, 0, lastCol)
        }

        /**
         * The row sits above bit 20 and the column in the low 20 bits. Keys stay distinct while
         * columns are non-negative and below 2^20.
         */
        fun key(r: Int, c: Int) = (r.toLong() shl 20) or c.toLong()
        /**
         * Callers treat null as no usable color and supply their own default.
         */
        fun colorOf(c: XSSFColor?, isFont: Boolean = false): Int? = PoiColors.argb(c, isFont)
        private const val TEXT_SCALE = 4f   // metin 4× ölçekte düzenlenir
        private const val PAD = 2f
    }
}
