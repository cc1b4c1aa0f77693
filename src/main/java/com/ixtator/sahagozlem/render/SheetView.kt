/*
 * Shows a sheet supplied by a SheetRenderer in a pannable, zoomable viewport, with column-letter
 * and row-number headers that stay fixed at the edges. Touch events go first to a
 * ScaleGestureDetector and, when no pinch is active, to a GestureDetector that handles panning,
 * flinging, double-tap zoom and cell taps. All gestures change the shared scale, offX and offY,
 * which clamp keeps inside the content bounds. onDraw reads the same state to place the grid and
 * the header labels. Offsets are in screen pixels of scaled content, while renderer coordinates
 * are unscaled, so dividing by scale converts between the two.
 */
package com.ixtator.sahagozlem.render

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.OverScroller
import org.apache.poi.ss.util.CellReference
import kotlin.math.max
import kotlin.math.min

/**
 * Spreadsheet kılıklı Xlsx görünümü: A1 başlıkları, ızgara,
 * sütun harfi / satır numarası, seçim.
 */
class SheetView(context: Context) : View(context) {
    /** Hücreye dokunulunca (satır, sütun) ile çağrılır. */
    var onCellTap: ((row: Int, col: Int) -> Unit)? = null

    var renderer: SheetRenderer? = null
        set(value) {
            // A null previous renderer makes sameSheet false, so the first renderer always resets
            // the view; replacing a renderer for the same sheet name keeps the current zoom and
            // scroll.
            val sameSheet = field != null && field?.sheetName == value?.sheetName
            field = value
            if (!sameSheet) resetView()   // sayfa değişti → görünümü başa al
            invalidate()
        }

    var selected: Pair<Int, Int>? = null
        set(value) { field = value; invalidate() }

    private val density = resources.displayMetrics.density
    private val HEADER_H = 22 * density
    private val HEADER_W = 38 * density

    /**
     * Screen pixels per renderer unit; resetView replaces this default with a fit-to-width value.
     */
    private var scale = 1.5f * density      // varsayılan: %150
    private var offX = 0f
    private var offY = 0f

    private val scroller = OverScroller(context)

    private val headerPaint = Paint().apply { color = Color.rgb(241, 243, 244) }
    private val headerLine = Paint().apply { color = Color.rgb(192, 196, 200); strokeWidth = 1f }
    private val headerText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(68, 71, 74); textSize = 11 * density; textAlign = Paint.Align.CENTER
    }
    private val selPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; color = Color.rgb(26, 115, 232); strokeWidth = 2.5f * density
    }
    private val selFill = Paint().apply { color = Color.argb(34, 26, 115, 232) }

    private fun resetView() {
        val r = renderer ?: return
        // Before layout, width is 0, so the display width stands in for the view width.
        val viewW = (if (width > 0) width else null) ?: resources.displayMetrics.widthPixels
        val fitScale = (viewW - HEADER_W) / r.width
        // Fit-to-width, held between 1.2 and 3 times density; e.g. density 2, view 1080, HEADER_W
        // 76, r.width 400 gives 1004/400 = 2.51, inside 2.4..6.
        scale = max(fitScale, 1.2f * density).coerceAtMost(3f * density)
        offX = 0f; offY = 0f
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // At the first real size, the fit is recomputed with the actual width.
        if (oldw == 0) resetView()
        clamp()
    }

    private fun clamp() {
        val r = renderer ?: return
        // This is the scaled content size minus the visible grid area, floored at 0, so content
        // smaller than the view stays pinned at offset 0.
        val maxX = max(0f, r.width * scale - (width - HEADER_W))
        val maxY = max(0f, r.height * scale - (height - HEADER_H))
        offX = offX.coerceIn(0f, maxX)
        offY = offY.coerceIn(0f, maxY)
    }

    private val scaleDetector = ScaleGestureDetector(context, object :
        ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(d: ScaleGestureDetector): Boolean {
            val old = scale
            scale = (scale * d.scaleFactor).coerceIn(0.3f * density, 6f * density)
            // parmak altındaki nokta sabit kalsın
            val fx = d.focusX - HEADER_W
            val fy = d.focusY - HEADER_H
            // The content point under the focus, (offX+fx)/old, must map to the same screen spot
            // after zooming, which gives new offX = (offX+fx)*scale/old - fx.
            offX = (offX + fx) * scale / old - fx
            offY = (offY + fy) * scale / old - fy
            clamp(); invalidate(); return true
        }
    })

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true keeps the detector delivering the gesture; touching down also stops a
        // running fling.
        override fun onDown(e: MotionEvent) = true.also { scroller.forceFinished(true) }
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            // distanceX/Y is the previous position minus the current one, so adding it moves the
            // content with the finger.
            offX += dx; offY += dy; clamp(); invalidate(); return true
        }
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, vx: Float, vy: Float): Boolean {
            val r = renderer ?: return false
            val maxX = max(0f, r.width * scale - (width - HEADER_W)).toInt()
            val maxY = max(0f, r.height * scale - (height - HEADER_H)).toInt()
            // Velocities are negated because the offset grows opposite to finger motion; the
            // bounds match clamp, truncated to Int.
            scroller.fling(offX.toInt(), offY.toInt(), -vx.toInt(), -vy.toInt(),
                0, maxX, 0, maxY)
            postInvalidateOnAnimation(); return true
        }
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val r = renderer ?: return false
            // Taps on the headers or the corner select nothing.
            if (e.x < HEADER_W || e.y < HEADER_H) return false
            val gx = (e.x - HEADER_W + offX) / scale
            val gy = (e.y - HEADER_H + offY) / scale
            // Taps past the content's right or bottom edge are ignored.
            if (gx > r.width || gy > r.height) return false
            val a = r.anchorOf(r.rowAt(gy), r.colAt(gx))
            selected = a
            onCellTap?.invoke(a.first, a.second)
            return true
        }
        override fun onDoubleTap(e: MotionEvent): Boolean {
            val old = scale
            // Multiplies by 1.6 until scale reaches 2.5*density, then drops back to 1.2*density;
            // e.g. density 2: 2.4 → 3.84 → 6.14 → 2.4.
            scale = if (scale < 2.5f * density) scale * 1.6f else 1.2f * density
            val fx = e.x - HEADER_W
            val fy = e.y - HEADER_H
            offX = (offX + fx) * scale / old - fx
            offY = (offY + fy) * scale / old - fy
            clamp(); invalidate(); return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // Pan and tap handling is skipped during a pinch, so they do not fight the zoom.
        if (!scaleDetector.isInProgress) gestures.onTouchEvent(event)
        // üst görünüm sürüklemeyi kapmasın
        if (event.actionMasked == MotionEvent.ACTION_DOWN) parent?.requestDisallowInterceptTouchEvent(true)
        return true
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each animation frame copies the fling position; postInvalidateOnAnimation triggers
            // another draw, which calls computeScroll again until the fling ends.
            offX = scroller.currX.toFloat(); offY = scroller.currY.toFloat()
            clamp(); postInvalidateOnAnimation()
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.WHITE)
        val r = renderer ?: return

        // 1) Izgara alanı (kaydırılır + kırpılır)
        canvas.save()
        canvas.clipRect(HEADER_W, HEADER_H, width.toFloat(), height.toFloat())
        // The canvas is translated in screen pixels and then scaled, so the renderer draws in
        // unscaled units.
        canvas.translate(HEADER_W - offX, HEADER_H - offY)
        canvas.scale(scale, scale)
        val vpX = offX / scale
        val vpY = offY / scale
        val vpX2 = (offX + width - HEADER_W) / scale
        val vpY2 = (offY + height - HEADER_H) / scale
        // The visible area in renderer units, which lets the renderer limit its drawing to what is
        // on screen.
        val vp = RectF(vpX, vpY, vpX2, vpY2)
        r.draw(canvas, vp, grid = true)
        selected?.let { (row, col) ->
            if (row in r.firstRow..r.lastRow && col in r.firstCol..r.lastCol) {
                val rect = r.cellRect(row, col)
                canvas.drawRect(rect, selFill)
                // Dividing by scale keeps the outline 2.5dp on screen despite the canvas scale.
                selPaint.strokeWidth = 2.5f * density / scale
                canvas.drawRect(rect, selPaint)
            }
        }
        canvas.restore()

        // 2) Sütun başlıkları (yatay kaydır, üstte sabit)
        canvas.drawRect(0f, 0f, width.toFloat(), HEADER_H, headerPaint)
        val visC1 = r.colAt(max(0f, vp.left))
        // Subtracting 0.01 keeps colAt inside the last column when the viewport extends past the
        // content.
        val visC2 = r.colAt(min(r.width - 0.01f, vp.right))
        // ascent is negative, so this baseline centers the text vertically within the header.
        val textY = HEADER_H / 2f - (headerText.descent() + headerText.ascent()) / 2f
        canvas.save()
        canvas.clipRect(HEADER_W, 0f, width.toFloat(), HEADER_H)
        for (c in visC1..visC2) {
            val x1 = HEADER_W + r.colLeft(c) * scale - offX
            val x2 = HEADER_W + r.colRight(c) * scale - offX
            val w = x2 - x1
            // Columns under one pixel wide are skipped, and labels appear only for columns wider
            // than 14dp.
            if (w < 1f) continue
            canvas.drawLine(x2, 0f, x2, HEADER_H, headerLine)
            if (w > 14 * density) {
                // isFakeBoldText stays on the shared paint, so it is set for every label to bold
                // only the selected column.
                headerText.isFakeBoldText = selected?.second == c
                canvas.drawText(CellReference.convertNumToColString(c), (x1 + x2) / 2f, textY, headerText)
            }
        }
        canvas.restore()

        // 3) Satır numaraları (dikey kaydır, solda sabit)
        canvas.drawRect(0f, HEADER_H, HEADER_W, height.toFloat(), headerPaint)
        val visR1 = r.rowAt(max(0f, vp.top))
        val visR2 = r.rowAt(min(r.height - 0.01f, vp.bottom))
        canvas.save()
        canvas.clipRect(0f, HEADER_H, HEADER_W, height.toFloat())
        for (row in visR1..visR2) {
            val y1 = HEADER_H + r.rowTop(row) * scale - offY
            val y2 = HEADER_H + r.rowBottom(row) * scale - offY
            val h = y2 - y1
            if (h < 1f) continue
            canvas.drawLine(0f, y2, HEADER_W, y2, headerLine)
            if (h > 9 * density) {
                headerText.isFakeBoldText = selected?.first == row
                // Row indices are zero-based, so the label adds 1.
                canvas.drawText((row + 1).toString(), HEADER_W / 2f,
                    (y1 + y2) / 2f - (headerText.descent() + headerText.ascent()) / 2f, headerText)
            }
        }
        canvas.restore()
        // köşe + ayırıcı çizgiler
        canvas.drawLine(HEADER_W, 0f, HEADER_W, height.toFloat(), headerLine)
        canvas.drawLine(0f, HEADER_H, width.toFloat(), HEADER_H, headerLine)
    }
}
