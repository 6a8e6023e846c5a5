package io.calrerex.messenger.models

/**
 * What the mnemonic recovery page hands over: the words and the optional passphrase.
 */
data class RecoveryObject(
    val mnemonic: String?,
    val passphrase: String?
)
