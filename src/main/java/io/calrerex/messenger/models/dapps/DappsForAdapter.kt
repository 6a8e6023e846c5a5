/*
 * Holds one dapp's fields plus its header, all mutable and nullable.
 */
package io.calrerex.messenger.models.dapps

data class DappsForAdapter (
    var index:Int?,
    var title:String?,
    var logo:String?,
    var url:String?,
    var is_vip:Boolean?,
    var image:String?,
    var type:Int?,
    var header:String?
    )
