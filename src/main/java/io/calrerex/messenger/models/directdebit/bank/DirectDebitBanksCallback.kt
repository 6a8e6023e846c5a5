/*
 * Receives a success flag, an optional bank list and an optional message.
 */
package io.calrerex.messenger.models.directdebit.bank

interface DirectDebitBanksCallback {
    fun banksCallback(success:Boolean,banks: DirectDebitBanksModel?,message:String?)

}
