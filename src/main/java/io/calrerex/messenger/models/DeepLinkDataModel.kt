package io.calrerex.messenger.models

/**
 * The pending deep link that DeepLinkManagerCalrerex holds until the wallet screen handles it.
 */
data class DeepLinkDataModel(val deepLink: DeepLink?)
