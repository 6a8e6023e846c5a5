/*
 * Holds one dapp entry; every field is mutable and may be null.
 */
package io.calrerex.messenger.models.socket.dappsList

data class DappsModel(
    var project_id: String?,
    var title: String?,
    var logo: String?,
    var url: String?,
    var is_vip: Boolean?,
    var image: String?,
    var index: Int?
) {
}
