package app.webbridge

import android.content.Context
import app.ui.AccountKeys
import org.calrerex.sdk.KeyPair

/**
 * Signs text or bytes with the current account's key.
 * The signature is returned as a Base64-encoded string,
 * or as an empty string when signing fails.
 */
class MessageSigner {

    companion object {
        /**
         * Any failure, including a missing session PIN or stored phrase, returns an empty string
         * instead of throwing, so callers must treat "" as a failed signature.
         */
        fun signString(context: Context, data: String): String {
            return try {
                val secret = AccountKeys.getSecretSeed2(context)
                val keypair = KeyPair.fromSecretSeed(secret)
                val rawBytes = data.toByteArray(Charsets.UTF_8)
                val signature = keypair.sign(rawBytes)
                val encoded = encoding.Base64Utils.encodeBase64(signature)
                String(encoded, Charsets.UTF_8)
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Uses the same key lookup as signString, but signs the given bytes as they are, with no
         * text-encoding step.
         */
        fun signBytes(context: Context, data: ByteArray): String {
            return try {
                val secret = AccountKeys.getSecretSeed2(context)
                val keypair = KeyPair.fromSecretSeed(secret)
                val signature = keypair.sign(data)
                val encoded = encoding.Base64Utils.encodeBase64(signature)
                String(encoded, Charsets.UTF_8)
            } catch (e: Exception) {
                ""
            }
        }
    }
}
