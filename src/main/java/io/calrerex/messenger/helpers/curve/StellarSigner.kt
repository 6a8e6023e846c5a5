/*
 * Signs the UTF-8 bytes of a string with the KeyPair built from the account's stored secret seed
 * and returns the signature as Base64 text.
 */
package io.calrerex.messenger.helpers.curve

import android.content.Context

import com.aghabalaee.siavash.rsa_string.util.Base64

import io.calrerex.messenger.utils.AccountUtils

import org.stellar.sdk.KeyPair

class StellarSigner {
    companion object {
        public fun sign(context: Context, data: String): String {
            return try {
                val keypair = KeyPair.fromSecretSeed(AccountUtils.getSecretSeed(context))
                val signed: ByteArray = keypair.sign(data.toByteArray())
                // Any exception, including a failure to load the seed, makes the method return an
                // empty string instead of throwing.
                Base64.encodeBase64(signed).toString(charset("utf-8"))
            } catch (ex: Exception) {
                ""
            }
        }
    }
}
