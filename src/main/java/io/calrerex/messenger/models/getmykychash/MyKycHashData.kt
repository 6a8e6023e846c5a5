/*
 * Carries a tracking code, issue hashes, two public keys, a message and a layer list, all
 * nullable.
 */
package io.calrerex.messenger.models.getmykychash

import java.util.ArrayList

data class MyKycHashData (
    var tracking_code:String?,
    var ipfs_issue_address:String?,//hash,
    var transaction_issue_hash:String?,//hash,
    var authenticator_public:String?,//public key,
    var message:String?,
    var public:String?,//public key

    var layers: ArrayList<String>?
)
