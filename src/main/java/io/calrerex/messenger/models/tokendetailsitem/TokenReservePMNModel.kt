/*
 * Holds reserve figures as nullable strings under tag 3, with count and amount pairs for trust
 * lines, offers, signers and data.
 */
package io.calrerex.messenger.models.tokendetailsitem

/**
 * It ends with the same sellOffer and totalAmount fields that TokenReserveModel holds.
 */
data class TokenReservePMNModel(
        val baseReserveAmount:String?,
        val baseReserveXlm:String?,
        val trustLineCount:String?,
        val trustLineAmount:String?,
        val offersCount:String?,
        val offersAmount:String?,
        val signersCount:String?,
        val signersAmount:String?,
        val dataCount:String?,
        val dataAmount:String?,
        val sellOffer:String?,
        val totalAmount:String?): TokenDetailsBaseModel(3)
