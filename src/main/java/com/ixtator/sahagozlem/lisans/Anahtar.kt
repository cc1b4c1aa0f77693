/*
 * Loads an EC public key from Base64 X.509 text and stores an EC private key under a password.
 * gizliSifrele derives an AES key from the password with PBKDF2 over a fresh random salt, encrypts
 * the key's encoded bytes with AES-GCM, and joins version, salt, IV and ciphertext with colons.
 * gizliCoz splits that text and reverses each step with the same derivation.
 */
package com.ixtator.sahagozlem.lisans

import java.security.KeyFactory
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/** X.509 (Base64) açık anahtarı yükler; gizli anahtarı şifreyle şifreler/çözer. */
object Anahtar {

    fun acik(b64: String): PublicKey {
        val spec = X509EncodedKeySpec(Base64.getDecoder().decode(b64))
        return KeyFactory.getInstance("EC").generatePublic(spec)
    }

    // --- Gizli anahtarı şifreleyerek saklamak için (kripto) ---

    private fun turet(sifre: String, tuz: ByteArray): SecretKeySpec {
        // Uses 200,000 iterations and a 256-bit output. Both directions call this, so changing
        // either value makes every existing blob fail to decrypt.
        val spec = PBEKeySpec(sifre.toCharArray(), tuz, 200_000, 256)
        val f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val keyBytes = f.generateSecret(spec).encoded
        return SecretKeySpec(keyBytes, "AES")
    }

    /** "v1:<tuz>:<iv>:<şifreli+etiket>" (Base64) → özel anahtar; hatalıysa null. */
    fun gizliCoz(blob: String, sifre: String): PrivateKey? = try {
        val p = blob.trim().split(':')
        // Throws on a wrong field count or version tag. The catch turns this, bad Base64, a wrong
        // password or a failed tag check into null.
        require(p.size == 4 && p[0] == "v1")
        val b64 = Base64.getDecoder()
        val tuz = b64.decode(p[1]); val iv = b64.decode(p[2]); val ct = b64.decode(p[3])
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.DECRYPT_MODE, turet(sifre, tuz), GCMParameterSpec(128, iv))
        // Checks the 128-bit GCM tag, so a wrong password fails here rather than producing garbage
        // key bytes.
        val pkcs8 = c.doFinal(ct)
        KeyFactory.getInstance("EC").generatePrivate(PKCS8EncodedKeySpec(pkcs8))
    } catch (e: Exception) { null }

    /** Özel anahtarı şifreleyip blob üretir. */
    fun gizliSifrele(gizli: PrivateKey, sifre: String): String {
        val rnd = SecureRandom()
        val tuz = ByteArray(16).also { rnd.nextBytes(it) }
        // Draws a new 12-byte IV on every call. Salt and IV travel in the blob so that gizliCoz
        // can rebuild the same key and cipher state.
        val iv = ByteArray(12).also { rnd.nextBytes(it) }
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.ENCRYPT_MODE, turet(sifre, tuz), GCMParameterSpec(128, iv))
        val ct = c.doFinal(gizli.encoded)
        val b64 = Base64.getEncoder()
        return "v1:${b64.encodeToString(tuz)}:${b64.encodeToString(iv)}:${b64.encodeToString(ct)}"
    }
}
