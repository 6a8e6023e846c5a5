package io.calrerex.messenger.helpers

/**
 * The pages of the recover screen, in page order: the secret key first, then the recovery phrase.
 */
enum class RecoverTab {
    SECRET,
    MNEMONIC
}
