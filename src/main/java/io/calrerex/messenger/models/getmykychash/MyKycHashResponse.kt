/*
 * Pairs a Meta block from uploadeRespinse with its MyKycHashData payload.
 */
package io.calrerex.messenger.models.getmykychash

import io.calrerex.messenger.models.uploadeRespinse.Meta

data class MyKycHashResponse (
    var meta:Meta,
    var data: MyKycHashData
)
