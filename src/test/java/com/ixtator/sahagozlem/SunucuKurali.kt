/*
 * Test rule: starts the stand-in server (stubs/SunucuYerine.java) on a free port with a made-up APK,
 * points the app at it through the "sahagozetim.sunucu" property and runs an optional step on the
 * application before the activity starts. Put it outside the compose rule in a RuleChain (after YeniUygulama).
 */
package com.ixtator.sahagozlem

import SunucuYerine
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.io.File
import kotlin.random.Random
import org.junit.rules.ExternalResource

/** Yerine geçen sunucuyu [kod]/[surum] yayınlarken başlatır; [once] etkinlikten önce çalışır. */
class SunucuKurali(
    private val kod: Long,
    private val surum: String,
    private val once: (Context) -> Unit = {},
) : ExternalResource() {
    val apk: File = File.createTempFile("saha-gozetim", ".apk")
    private lateinit var sunucu: HttpServer
    private var onceki: String? = null

    override fun before() {
        apk.writeBytes(Random(7).nextBytes(300_000))
        SunucuYerine.ISTEKLER.clear()
        sunucu = SunucuYerine.baslat(0, apk.toPath(), kod, surum)
        onceki = System.setProperty("sahagozetim.sunucu", "http://localhost:${sunucu.address.port}")
        once(ApplicationProvider.getApplicationContext())
    }

    override fun after() {
        sunucu.stop(0)
        onceki?.let { System.setProperty("sahagozetim.sunucu", it) } ?: System.clearProperty("sahagozetim.sunucu")
        apk.delete()
    }
}
