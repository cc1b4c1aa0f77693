package com.ixtator.sahagozlem.ui

import android.content.Intent
import android.net.Uri

/** Hakkında ekranındaki gösterim bilgileri. */
object Hakkinda {
    /** Lisans/iletişim e-postaları. */
    val EPOSTALAR: List<String> = listOf(
        "iletisim@ornek.example",
    )

    /** İstek/öneri göndermek için kullanılacak adres (listenin ilki). */
    val ILETISIM_EPOSTA: String = EPOSTALAR.first()

    /** Lisans sahibi. */
    const val LISANS_SAHIBI: String = "Deniz Yılmaz"

    /** İletişim için bir e-posta isteği (ACTION_SENDTO, mailto:) üretir. */
    fun iletisimIntent(): Intent = Intent(
        Intent.ACTION_SENDTO,
        Uri.parse("mailto:$ILETISIM_EPOSTA?subject=" + Uri.encode("Saha Gözetim")),
    )
}
