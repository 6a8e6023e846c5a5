/*
 * Encrypts text with one Cipher built from the given transformation and produces output that
 * decrypt reads back. encrypt splits the plaintext into two halves and encrypts each one
 * separately. It Base64-encodes both results into a JSON object under part1 and part2, and can
 * prefix a Base64 IV joined by the separator. decrypt reverses this, and falls back to treating
 * the whole text as one Base64 block when the JSON form fails. Both methods reinitialize the
 * single cipher field on every call.
 */
package security.crypto

import android.util.Base64
import json.JsonRequestBody
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

class HybridCipher(private val transformation: String) {

    private val cipher: Cipher

    init {
        cipher = Cipher.getInstance(transformation)
    }

    companion object {
        private var rsaTransformation = "RSA/ECB/PKCS1Padding"
        private var aesTransformation = "AES/CBC/PKCS7Padding"
        private val separator = "]"
    }

    fun decrypt(data: String, key: Key, useInitializationVector: Boolean = false): String {
        var encryptedData = data
        var ivEncoded = ""
        if (useInitializationVector) {
            // The input must be exactly "<iv>]<payload>"; zero or several separators give a part
            // count other than two and throw.
            val splitData = Regex(separator).split(encryptedData)
            if (splitData.size != 2) {
                throw IllegalArgumentException("Passed data is incorrect. There was no IV specified with it.")
            }
            ivEncoded = splitData[0]
            encryptedData = splitData[1]
            val ivBytes: ByteArray = Base64.decode(ivEncoded, Base64.DEFAULT)
            val ivSpec = IvParameterSpec(ivBytes)
            this.cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)
        } else {
            this.cipher.init(Cipher.DECRYPT_MODE, key)
        }
        // Any exception in the two-part path falls to the single-block decrypt below, whether it
        // comes from JSON parsing, a missing key or decryption. doFinal resets the cipher to its
        // initialized state, so part2 decrypts with the same setup as part1.
        try {
            // Inside this block, data names the parsed JSON and hides the method parameter.
            val data = JsonRequestBody(encryptedData)
            val part1 = Base64.decode(data.getString("part1"),Base64.DEFAULT)
            val part2 = Base64.decode(data.getString("part2"),Base64.DEFAULT)
            encryptedData = String(this.cipher.doFinal(part1), Charsets.UTF_8) + String(this.cipher.doFinal(part2), Charsets.UTF_8)
        }catch (e:Exception){
            // Data not split into two parts: decrypt it as a single block
            val decodedData = Base64.decode(encryptedData, Base64.DEFAULT)
            encryptedData = String(this.cipher.doFinal(decodedData), Charsets.UTF_8)
        }
        return encryptedData
    }

    fun encrypt(data: String, key: Key, useInitializationVector: Boolean = false): String {
        this.cipher.init(Cipher.ENCRYPT_MODE, key)
        var ivEncoded = ""
        if (useInitializationVector) {
            // The IV is read after init, which generates one for encryption.
            ivEncoded = Base64.encodeToString(this.cipher.iv, Base64.DEFAULT)
        }
        // Splits at half the UTF-16 length and steps back one if the cut would break a surrogate
        // pair. For example, "abcde" has length 5, giving 2, so the halves are "ab" and "cde".
        var separated = data.length / 2
        if (separated > 0 && Character.isSurrogatePair(data[separated - 1], data[separated])) separated--
        var preSeparate =  data.substring(0, separated)
        var postSeparate = data.substring(separated, data.length)
        var supportedJsonEncryptedData = JsonRequestBody()
        val part1 = Base64.encodeToString(this.cipher.doFinal(preSeparate.toByteArray(Charsets.UTF_8)), Base64.DEFAULT)
        val part2 = Base64.encodeToString(this.cipher.doFinal(postSeparate.toByteArray(Charsets.UTF_8)), Base64.DEFAULT)
        supportedJsonEncryptedData.put("part1",part1)
        supportedJsonEncryptedData.put("part2",part2)
        var encryptedData = supportedJsonEncryptedData.toString()
        if (useInitializationVector) {
            encryptedData = ivEncoded + separator + encryptedData
        }
        return encryptedData
    }
}
