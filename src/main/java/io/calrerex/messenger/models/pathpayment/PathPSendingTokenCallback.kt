/*
 * Delivers a success flag, an optional GetPathPaymentSendingData list and an optional string
 * message.
 */
package io.calrerex.messenger.models.pathpayment

interface PathPSendingTokenCallback {
    fun sendingTokenCallback(success:Boolean, data:List<GetPathPaymentSendingData>?, message:String?)
}
