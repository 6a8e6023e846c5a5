/*
 * Pairs a sell-offer string with a total amount string, tagged 2.
 */
package io.calrerex.messenger.models.tokendetailsitem

data class TokenReserveModel(val sellOffer:String?,val totalAmount:String?): TokenDetailsBaseModel(2)
