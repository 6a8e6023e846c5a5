/*
 * Identifies the client in a SocketRequestModel by project_id plus its DappsMeta.
 */
package io.calrerex.messenger.models.socket

data class SocketClientModel (var project_id: String, var meta: DappsMeta){}
