/*
 * Checks a trimmed recovery phrase or secret seed and returns it, or throws. It first tries to
 * derive keys with AccountKeys and only records whether that failed. It then applies a word-count
 * or seed-shape rule chosen by isRecoveryPhrase. Any failure, including a derivation failure on
 * well-formed input, throws the exception for that mode. Debug mode picks which message text the
 * exception carries.
 */
package io.calrerex.messenger.helpers

import app.ui.AccountKeys
import io.calrerex.messenger.models.SharedPreferencesHandler

class PhraseValidator(string: String, private val isRecoveryPhrase: Boolean, private val passphrase: String?) {
    private var input = string.trim()
    private var preferences = SharedPreferencesHandler(null)

    class InvalidWordCountException(message: String) : Exception(message)
    class InvalidSecretSeedException(message: String) : Exception(message)

    @Throws(InvalidWordCountException::class, InvalidSecretSeedException::class)
    fun validate(): String {

        // Splitting on single spaces turns each extra space into an empty word. For example, "a
        // b" yields three elements, which changes the count.
        val words = Regex(" ").split(input, 0)

        var isInvalidSeed = false

        // A toStellarKeyPair failure is only recorded here, and it surfaces through the branch
        // exceptions below.
        try {
            AccountKeys.toStellarKeyPair(this.input, passphrase, isRecoveryPhrase)
        } catch (e: Exception) {
            isInvalidSeed = true
        }

        when (isRecoveryPhrase) {
            true -> when {
                // This empty branch is the success case and falls through to return the input.
                WordCount.isValid(words.size) && !isInvalidSeed -> {

                }
                // Reached whenever the word count or key derivation fails, so a correct count with
                // an underivable phrase still reports a word-count error.
                SettingsHelper.getInstance().isDebugMode() -> {
                    throw InvalidWordCountException("تعداد لغات نامعتبر: لطفا تعداد کلمات موجود در عبارت خود یا هر فضای اضافی بین کلمات را بررسی کنید")
                }
                else -> {
                    throw InvalidWordCountException("Invalid Word Count: Please check the number of words in your phrase or any extra spaces between words")

                }
            }

            else -> when {
                // Both conditions must hold: exactly 56 characters and 'S' first. Checking the
                // length first guarantees index 0 exists.
                input.length == 56 && input.get(0) == 'S' && !isInvalidSeed -> {

                }
                SettingsHelper.getInstance().isDebugMode() -> {
                    throw InvalidSecretSeedException("کلید خصوصی نا معتبر: تعداد کاراکتر ها باید  56 باشد و همچنین با حرف 'S' آغاز شود. ")
                }
                else -> {
                    throw InvalidSecretSeedException("Invalid Secret Seed: Length should be 56 characters. The first character should be 'S'")
                }
            }
        }
        // Returns the trimmed text, not the string passed to the constructor.
        return input

    }
}
