package io.calrerex.messenger.models

/**
 * Length of the recovery phrase a new wallet gets: 12 or 24 words.
 */
enum class MnemonicType {
    WORD_12,
    WORD_24
}
