/*
 * Draws five alternative app logos on a Compose Canvas. Each logo has fixed parts plus one part
 * that turns or advances with a single value. DonenLogo turns an infinite transition into a 0–360
 * degree angle and passes it to SabitLogo. SabitLogo picks the matching private drawing function
 * by LogoSecenegi; the checklist logo gets the angle as a 0–1 fraction instead. All coordinates
 * are fractions of the canvas's smaller side w, and baret draws the helmet shared by three logos.
 */
package com.ixtator.sahagozlem.ui

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Logo renkleri. */
private val Sari = Color(0xFFF2B705)
private val DisliGri = Color(0xFF607D8B)

/** 2,6 saniyede bir tam tur dönen logo. */
@Composable
fun DonenLogo(secenek: LogoSecenegi, boyut: Dp, modifier: Modifier = Modifier) {
    val sonsuz = rememberInfiniteTransition(label = "logo")
    // The angle rises linearly from 0 to 360 over 2600 ms, then restarts at 0. Because 360 and 0
    // degrees are the same orientation, the restart causes no visible jump in the rotating parts.
    val aci by sonsuz.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(2600, easing = LinearEasing)),
        label = "aci",
    )
    // Passing the animated value on means every logo is drawn by SabitLogo alone, so the drawing
    // reruns each time aci changes.
    SabitLogo(secenek = secenek, boyut = boyut, aci = aci, modifier = modifier)
}

/**
 * [aci] derece ile döndürülen logo. Animasyon içermez; açıyı çağıran verir.
 */
@Composable
fun SabitLogo(secenek: LogoSecenegi, boyut: Dp, aci: Float, modifier: Modifier = Modifier) {
    // The canvas is a boyut by boyut square, so size.minDimension in the drawing functions equals
    // that side.
    Canvas(modifier.size(boyut)) {
        when (secenek) {
            LogoSecenegi.DISLI_HAC -> disliHac(this, aci)
            LogoSecenegi.KALKAN_BARET -> kalkanBaret(this, aci)
            LogoSecenegi.IKAZ_UCGENI -> ikazUcgeni(this, aci)
            LogoSecenegi.ISG_ROZETI -> isgRozeti(this, aci)
            // The checklist uses progress rather than rotation; for example, aci 180 becomes 0.5,
            // so half its cycle has elapsed.
            LogoSecenegi.KONTROL_LISTESI -> kontrolListesi(this, aci / 360f)
        }
    }
}

/** Logolarda paylaşılan baret çizimi: kubbe ve siperlik. */
private fun baret(çizim: DrawScope, cx: Float, cy: Float, w: Float, renk: Color) {
    // The dome runs from 0.08w inside each end of the brim. Both Bezier control points sit 0.62w
    // above cy, which makes the dome peak 0.75 × 0.62w ≈ 0.465w above cy.
    val sol = cx - w / 2
    val kubbe = Path().apply {
        moveTo(sol + 0.08f * w, cy)
        cubicTo(sol + 0.08f * w, cy - 0.62f * w, cx + w / 2 - 0.08f * w, cy - 0.62f * w, cx + w / 2 - 0.08f * w, cy)
        close()
    }
    çizim.drawPath(kubbe, renk)
    val siperlik = Size(w, 0.13f * w)
    // The brim spans the full width w and starts 0.02w above cy, so it overlaps the dome's flat
    // bottom edge.
    çizim.drawRoundRect(renk, Offset(sol, cy - 0.02f * w), siperlik, CornerRadius(0.07f * w, 0.07f * w))
}

/** Döner dişli çark ortasında yeşil daire içinde beyaz haç. */
private fun disliHac(çizim: DrawScope, aci: Float) {
    val w = çizim.size.minDimension
    val merkez = çizim.center
    // Only the gear is inside the rotate transform; the white ring, green disc and cross drawn
    // after it stay still.
    çizim.withTransform({ rotate(aci, çizim.center) }) {
        val dişSayisi = 12
        val dişUcu = 0.48f * w
        val dişDibi = 0.4f * w
        val çark = Path()
        // Her dilim, yarıçapı dönüşümlü olarak diş ucu ve diş dibi olan bir yay parçası
        for (i in 0 until dişSayisi * 2) {
            // The 24 segments each cover PI/12 (15°). Even segments sit at tooth radius 0.48w and
            // odd ones at root radius 0.4w, which gives 12 teeth.
            val a1 = (i * PI / dişSayisi).toFloat()
            val a2 = ((i + 1) * PI / dişSayisi).toFloat()
            val r = if (i % 2 == 0) dişUcu else dişDibi
            val x1 = merkez.x + r * cos(a1)
            val y1 = merkez.y + r * sin(a1)
            val x2 = merkez.x + r * cos(a2)
            val y2 = merkez.y + r * sin(a2)
            // The lineTo to each segment's first point changes radius between segments, and that
            // step forms the tooth flanks.
            if (i == 0) çark.moveTo(x1, y1) else çark.lineTo(x1, y1)
            çark.lineTo(x2, y2)
        }
        çark.close()
        drawPath(çark, DisliGri)
    }
    // The white disc of radius 0.34w stays inside the gear root (0.4w). Under the green disc of
    // 0.3w it leaves a 0.04w white ring.
    çizim.drawCircle(Color.White, 0.34f * w, merkez)
    çizim.drawCircle(Yesil, 0.3f * w, merkez)
    val hacB = 0.11f * w
    val hacU = 0.38f * w
    // The vertical and horizontal bars are both centred on merkez. Their half-length of 0.19w
    // keeps the cross inside the 0.3w green disc.
    çizim.drawRect(Color.White, Offset(merkez.x - hacB / 2, merkez.y - hacU / 2), Size(hacB, hacU))
    çizim.drawRect(Color.White, Offset(merkez.x - hacU / 2, merkez.y - hacB / 2), Size(hacU, hacB))
}

/** Dönen halka üzerinde gezinen noktalara sahip kalkan + baret ortada. */
private fun kalkanBaret(çizim: DrawScope, aci: Float) {
    val w = çizim.size.minDimension
    val merkez = çizim.center

    çizim.withTransform({ rotate(aci, çizim.center) }) {
        val noktaSayisi = 24
        for (i in 0 until noktaSayisi) {
            // Alpha climbs from 0.25 for dot 0 to about 0.97 for dot 23, so the ring shows a
            // fading tail that turns with aci.
            val saydamlik = (i.toFloat() / noktaSayisi) * 0.75f + 0.25f // halka boyunca artan saydamlık
            // There are 24 dots 15° apart on radius 0.46w, each with radius 0.022w.
            val noktaAci = (i * 2 * PI / noktaSayisi).toFloat()
            çizim.drawCircle(
                Sari.copy(alpha = saydamlik),
                0.022f * w,
                Offset(merkez.x + 0.46f * w * cos(noktaAci), merkez.y + 0.46f * w * sin(noktaAci)),
            )
        }
    }

    // The shield runs from a top point at 0.16w down to a tip at 0.86w, with sides at 0.22w and
    // 0.78w. The two cubics curve the lower sides into the tip.
    val kalkan = Path().apply {
        moveTo(merkez.x, 0.16f * w)
        lineTo(0.78f * w, 0.16f * w + 0.08f * w)
        lineTo(0.78f * w, 0.48f * w)
        cubicTo(0.78f * w, 0.66f * w, merkez.x + 0.12f * w, 0.78f * w, merkez.x, 0.86f * w)
        cubicTo(merkez.x - 0.12f * w, 0.78f * w, 0.22f * w, 0.66f * w, 0.22f * w, 0.48f * w)
        lineTo(0.22f * w, 0.16f * w + 0.08f * w)
        close()
    }
    çizim.drawPath(kalkan, Lacivert)
    // The same path is filled first and then stroked, so the white border lies on top of the navy
    // fill.
    çizim.drawPath(kalkan, Color.White, style = Stroke(width = 0.025f * w, join = StrokeJoin.Round))
    // The helmet is drawn after the shield so it sits on top of it: 0.38w wide, with its base at
    // 0.52w.
    baret(çizim, merkez.x, 0.52f * w, 0.38f * w, Sari)

    // The path is not closed, so the stroke draws only the two legs of the tick.
    val tik = Path().apply {
        moveTo(merkez.x - 0.09f * w, 0.64f * w)
        lineTo(merkez.x - 0.02f * w, 0.71f * w)
        lineTo(merkez.x + 0.11f * w, 0.58f * w)
    }
    çizim.drawPath(tik, Color.White, style = Stroke(width = 0.035f * w, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

/** Dönen yaylar üzerinde baretli sarı ikaz üçgeni. */
private fun ikazUcgeni(çizim: DrawScope, aci: Float) {
    val w = çizim.size.minDimension
    val merkez = çizim.center

    // Arka plan dairesi
    çizim.drawCircle(Yesil.copy(alpha = 0.12f), 0.47f * w, merkez)

    // Dönen yaylar
    çizim.withTransform({ rotate(aci, çizim.center) }) {
        val yay = 0.9f * w
        // Both arcs use the same 0.9w oval inset by 0.05w, so they are centred on the canvas. Each
        // sweeps 110°, and the two start 180° apart.
        çizim.drawArc(
            color = Yesil,
            startAngle = 0f,
            sweepAngle = 110f,
            useCenter = false,
            topLeft = Offset(0.05f * w, 0.05f * w),
            size = Size(yay, yay),
            style = Stroke(width = 0.05f * w, cap = StrokeCap.Round),
        )
        çizim.drawArc(
            color = Yesil,
            startAngle = 180f,
            sweepAngle = 110f,
            useCenter = false,
            topLeft = Offset(0.05f * w, 0.05f * w),
            size = Size(yay, yay),
            style = Stroke(width = 0.05f * w, cap = StrokeCap.Round),
        )
    }

    // Sarı ikaz üçgeni
    val ucgen = Path().apply {
        moveTo(merkez.x, 0.20f * w)
        lineTo(0.80f * w, 0.74f * w)
        lineTo(0.20f * w, 0.74f * w)
        close()
    }
    // The triangle is filled first and outlined after, so the dark edge stays visible over the
    // yellow.
    çizim.drawPath(ucgen, Sari)
    çizim.drawPath(ucgen, Color(0xFF1E1E1E), style = Stroke(width = 0.045f * w, join = StrokeJoin.Round))
    baret(çizim, merkez.x, 0.62f * w, 0.26f * w, Color(0xFF1E1E1E))
}

/** Dönen yayla çevrili, baretli ve İSG yazılı rozet. */
private fun isgRozeti(çizim: DrawScope, aci: Float) {
    val w = çizim.size.minDimension
    val merkez = çizim.center
    // The navy disc has radius 0.44w. The yellow arc lies on radius 0.47w with a stroke 0.045w
    // wide, so its inner edge (≈0.4475w) sits just outside the disc.
    çizim.drawCircle(Lacivert, 0.44f * w, merkez)
    çizim.withTransform({ rotate(aci, çizim.center) }) {
        // Starting at -90° (the top) and sweeping 260° leaves a 100° gap that turns with aci.
        çizim.drawArc(
            color = Sari,
            startAngle = -90f,
            sweepAngle = 260f,
            useCenter = false,
            topLeft = Offset(0.03f * w, 0.03f * w),
            size = Size(0.94f * w, 0.94f * w),
            style = Stroke(width = 0.045f * w, cap = StrokeCap.Round),
        )
    }
    baret(çizim, merkez.x, 0.40f * w, 0.30f * w, Sari)
    // The text goes through the platform canvas and an android.graphics.Paint, and that Paint is
    // rebuilt on every draw pass.
    val yerelTuval = çizim.drawContext.canvas.nativeCanvas
    val metin = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.WHITE
        textSize = 0.20f * w
        textAlign = Paint.Align.CENTER
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
    }
    // The y value is the text baseline, and Align.CENTER centres the text horizontally on
    // merkez.x.
    yerelTuval.drawText("İSG", merkez.x, 0.68f * w, metin)
}

/** Panodaki Kontrol Listesi kroki üzerinde onay kutularını teker teker işaretleyen logo. */
private fun kontrolListesi(çizim: DrawScope, ilerleme: Float) {
    val w = çizim.size.minDimension

    // Panonun kendisi
    çizim.drawRoundRect(
        color = Lacivert,
        topLeft = Offset(0.18f * w, 0.12f * w),
        size = Size(0.64f * w, 0.80f * w),
        cornerRadius = CornerRadius(0.07f * w, 0.07f * w),
    )
    // Kağıt dolgusu
    çizim.drawRoundRect(
        color = Color.White,
        topLeft = Offset(0.24f * w, 0.20f * w),
        size = Size(0.52f * w, 0.64f * w),
        cornerRadius = CornerRadius(0.03f * w, 0.03f * w),
    )
    // Pano klipsi
    çizim.drawRoundRect(
        color = Sari,
        topLeft = Offset(0.36f * w, 0.07f * w),
        size = Size(0.28f * w, 0.10f * w),
        cornerRadius = CornerRadius(0.03f * w, 0.03f * w),
    )

    val maddeSayisi = 3
    // The total phase runs from 0 to 4.5. Item i animates while the phase is between i and i+1,
    // and the last 1.5 shows all checks. For example, ilerleme 0.5 gives 2.25: items 0 and 1 are
    // done and item 2 is at 0.25.
    val toplamFaz = ilerleme * (maddeSayisi + 1.5f) // üç onay + sonunda bir duraklama
    val simge = 0.08f * w
    for (i in 0 until maddeSayisi) {
        // Rows sit at 0.32w, 0.47w and 0.62w.
        val maddeY = 0.32f + i * 0.15f
        çizim.drawRoundRect(
            color = Color(0xFFCFD8DC),
            topLeft = Offset(0.30f * w, maddeY * w - 0.035f * w),
            size = Size(simge, simge),
            cornerRadius = CornerRadius(0.015f * w, 0.015f * w),
        )
        çizim.drawRoundRect(
            color = Color(0xFFB0BEC5),
            topLeft = Offset(0.43f * w, maddeY * w - 0.012f * w),
            size = Size(0.27f * w, 0.03f * w),
            cornerRadius = CornerRadius(0.015f * w, 0.015f * w),
        )
        // Clamping gives each item its own phase from 0 to 1. It is 0 before the item's turn and 1
        // after it.
        val maddeFaz = (toplamFaz - i).coerceIn(0f, 1f)
        // Unstarted items keep only their grey box and text line.
        if (maddeFaz <= 0f) continue
        val onay = Path().apply {
            val baslangic = Offset(0.305f * w, maddeY * w)
            val dip = Offset(0.33f * w, maddeY * w + 0.025f * w)
            val bitis = Offset(0.385f * w, maddeY * w - 0.04f * w)
            moveTo(baslangic.x, baslangic.y)
            // The first 40% of the item's phase draws the short down stroke, and the remaining 60%
            // draws the long up stroke. For example, at 0.7, t is 0.5, so the second stroke is
            // half drawn.
            if (maddeFaz < 0.4f) {
                lineTo(
                    baslangic.x + (dip.x - baslangic.x) * maddeFaz / 0.4f,
                    baslangic.y + (dip.y - baslangic.y) * maddeFaz / 0.4f,
                )
            } else {
                lineTo(dip.x, dip.y)
                val t = (maddeFaz - 0.4f) / 0.6f
                lineTo(dip.x + (bitis.x - dip.x) * t, dip.y + (bitis.y - dip.y) * t)
            }
        }
        çizim.drawPath(onay, Yesil, style = Stroke(width = 0.035f * w, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }

    // Alt durum çubuğu toplam duruma göre dolar
    çizim.drawRoundRect(
        color = Color(0xFFE0E0E0),
        topLeft = Offset(0.30f * w, 0.76f * w),
        size = Size(0.40f * w, 0.035f * w),
        cornerRadius = CornerRadius(0.02f * w, 0.02f * w),
    )
    // The green bar's width is 0.40w × ilerleme, so it keeps filling through the pause. The
    // checks, by contrast, finish at ilerleme 3/4.5 ≈ 0.67.
    çizim.drawRoundRect(
        color = Yesil,
        topLeft = Offset(0.30f * w, 0.76f * w),
        size = Size(0.40f * w * ilerleme.coerceIn(0f, 1f), 0.035f * w),
        cornerRadius = CornerRadius(0.02f * w, 0.02f * w),
    )
}
