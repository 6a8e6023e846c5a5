/*
 * Mutable holder for one factor request: nullable string and integer details plus a non-null list
 * of ItemFactor entries.
 */
package io.calrerex.messenger.models.factorrequest

import io.calrerex.messenger.models.ItemFactor

data class FactorRequestData(
        var token:String?,
        var gateway:String?,
        var price:String?,
        var disclaimer:String?,
        var redirect:String?,
        var direct_debit_status:Int?,
        var order_id:Int?,
        var items:ArrayList<ItemFactor>
)
