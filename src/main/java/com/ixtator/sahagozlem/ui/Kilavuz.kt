package com.ixtator.sahagozlem.ui

/**
 * Kullanma kılavuzunun içeriği. Metin istenirse buradan değiştirilir.
 */
object Kilavuz {
    /** İlk tanıtım metni. Ne işe yaradığını sıradan kullanıcıya anlatır. */
    const val ACIKLAMA =
        "Saha Gözetim, okul ve kurumlarda yapılan iş sağlığı ve güvenliği " +
            "(İSG) saha gözetimlerini telefondan ya da tabletten kayıt altına " +
            "almak için hazırlanmıştır. Okul bilgileri, kontrol listesi, " +
            "tespit ve öneriler tek yerde tutulur; ziyaret sonunda resmi " +
            "tutanak PDF olarak hazırlanır. Uygulama internetsiz çalışır, " +
            "verileri Excel (.xlsm) dosyasında saklar ve bu dosya " +
            "bilgisayarda Excel ile açılabilir."

    /** Bölüm başlığı + maddeler. */
    val BOLUMLER: List<Pair<String, List<String>>> = listOf(
        "1. Okul eklemek" to listOf(
            "Ana ekranda \"Okul ekle\" ile yeni okul açın ve Bilgiler sekmesini doldurun.",
            "Hazır bir okul listeniz varsa üç nokta menüsünden \"Excel dosyası içe aktar\" ile yükleyin.",
            "Okulu bulmak için üstteki arama kutusuna adını, ilçesini ya da sıra numarasını yazın."
        ),
        "2. Okul bilgileri" to listOf(
            "Okula dokunun, Bilgiler sekmesinde adı, işvereni, telefonları, personel sayılarını ve ziyaret tarihini girin.",
            "Yazdığınız her bilgi anında dosyaya işlenir."
        ),
        "3. Kontrol listesi" to listOf(
            "Her soru için VAR / YOK / EKSİK / X (bakımlarda YAPILDI / YAPILMADI / X) seçin.",
            "Seçili cevaba tekrar dokunursanız cevap silinir.",
            "Cevaplanmayan sorular turuncu çerçeveyle görünür; \"Boş kalan soruyu göster\" ile yalnızca onlar listelenir."
        ),
        "4. Tutanak" to listOf(
            "Tutanak sekmesinde tutanak no, ziyaret şekli, yapılan çalışmalar ve notları yazın.",
            "\"Seç\" ile tespit ve önerileri işaretleyin; MEBBİS ve Yeni Durumu bölümlerini doldurun.",
            "Tutanak alanları tek formdur: başka bir okulun tutanağına geçince bu alanları o okul için yeniden doldurun."
        ),
        "5. PDF oluşturmak ve göndermek" to listOf(
            "Tutanak sekmesinde ya da üç nokta menüsünde \"PDF oluştur\"a dokunun.",
            "Açılan önizlemeden PDF'i paylaşabilir (e-posta, WhatsApp) ya da cihaza kaydedebilirsiniz."
        ),
        "6. Okula uzun basmak" to listOf(
            "Ana ekranda bir okula uzun basınca \"Okulu ara\", \"Müdürü ara\" ve \"Sil\" seçenekleri çıkar."
        ),
        "7. Excel dosyası" to listOf(
            "Değişiklikler kaydedilir; uygulama kapanırken de otomatik kaydedilir.",
            "Üç nokta menüsünden dosyayı paylaşabilir, cihaza kaydedebilir ya da başka bir dosyayı içe aktarabilirsiniz.",
            "\"Excel görünümü\" ile tüm sayfaları hücre hücre görüp düzenleyebilirsiniz."
        ),
        "8. Ayarlar ve lisans" to listOf(
            "Dişli simgesinden Tutanak başlığının bütün satırlarını kendi kurumunuza göre değiştirebilirsiniz.",
            "Lisans bölümünde lisans sahibini ve bitiş tarihini görürsünüz; süre uzatmak için yeni kodu oraya girin.",
            "Uygulama ilk açılıştan itibaren 14 gün (2 hafta) deneme olarak kullanılır; sonra yalnızca lisans verilmiş telefonda açılır. " +
                "Lisans Ayarlar › Lisans bölümünden kartla satın alınabilir; " +
                "sorularınız için aşağıdaki e-posta adresini kullanın."
        )
    )
}
