/*
 * Carries a title, logo and url, each optional, for SocketClientModel.meta.
 */
package io.calrerex.messenger.models.socket

data class DappsMeta (var title :String?,var logo :String?,var url :String?){}
