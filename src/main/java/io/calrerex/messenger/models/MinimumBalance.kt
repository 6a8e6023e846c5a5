package io.calrerex.messenger.models

import org.calrerex.sdk.responses.AccountResponse

/**
 * The account's reserve, taken from its account record: each trust line, offer and extra signer locks
 * one base reserve (0.5) on top of the two the account itself holds. totalAmountNew is the whole
 * reserve, e.g. 2 trust lines, 1 offer and no extra signer give (2 + 3) * 0.5 = 2.5.
 */
class MinimumBalance(account: AccountResponse) {

    /**
     * How many entries of one kind the account has and the reserve they lock.
     */
    class Entries(val count: Int?, val amount: Double)

    val trustlines: Entries
    val offers: Entries
    val signers: Entries
    val totalAmountNew: Double

    init {
        val trustlineCount = account.balances.count { it.assetType != "native" }
        val signerCount = account.signers.size
        val dataCount = account.data?.size ?: 0
        val subentries = account.subentryCount ?: 0
        val offerCount = maxOf(0, subentries - trustlineCount - (signerCount - 1) - dataCount)
        trustlines = Entries(trustlineCount, trustlineCount * BASE_RESERVE)
        offers = Entries(offerCount, offerCount * BASE_RESERVE)
        signers = Entries(signerCount, (signerCount - 1) * BASE_RESERVE)
        totalAmountNew = (2 + subentries) * BASE_RESERVE
    }

    /** Paying with another asset locks nothing new: the native balance must still cover the reserve. */
    val minBalanceForPaymentNotNative: Double
        get() = totalAmountNew

    /** Removing a trust line frees its reserve, so the reserve the account locks now is enough. */
    val minBalanceForRemoveTrastline: Double
        get() = totalAmountNew

    /** Adding a trust line locks one more base reserve on top of the present one. */
    val totalAmountForTransaction: Double
        get() = totalAmountNew + BASE_RESERVE

    companion object {
        const val BASE_RESERVE = 0.5
    }
}
