/*
 * Delivers a success flag, an optional GetPathPaymentReceivingData list and an optional string
 * message.
 */
package io.calrerex.messenger.models.pathpayment

interface PathPReceivingTokenCallback {
    fun receivingTokenCallback(success:Boolean, data:List<GetPathPaymentReceivingData>?, message:String?)
}
