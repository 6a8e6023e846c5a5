/*
 * Delivers a success flag, an optional GetPathData list and an optional string message.
 */
package io.calrerex.messenger.models.pathpayment

interface GetPathCallback {
    fun pathCallback(success:Boolean, data:List<GetPathData>?, message:String?)
}
