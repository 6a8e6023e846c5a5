/*
 * Groups a nullable list of DappsModel under a header and index.
 */
package io.calrerex.messenger.models.dapps

import io.calrerex.messenger.models.socket.dappsList.DappsModel

import java.util.ArrayList

data class DappsCategoryModel(
    var header:String?,
    var index:Int?,
    var dapps:ArrayList<DappsModel>?
)
