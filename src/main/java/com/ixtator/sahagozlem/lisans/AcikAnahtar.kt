/*
 * Holds a Base64 X.509 public key as a compile-time constant, in the text form Anahtar.acik reads.
 */
package com.ixtator.sahagozlem.lisans

/**
 * Uygulamaya gömülü GENEL anahtar (X.509, Base64).
 */
object AcikAnahtar {
    const val BASE64 = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEGVozRQBokv9wETeJdH7jvjTkXSNtCOkXWepqWPgqYO+R86SQzmOdwsr9D84le9jnZ3j1ZALDo1r5coq51kN0Dw=="
}
