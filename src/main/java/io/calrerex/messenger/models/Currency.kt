/*
 * A currency entry that passes its code, id, holdings and optional Asset up to SelectionModel;
 * holdings gets no property of its own here.
 */
package io.calrerex.messenger.models

import org.calrerex.sdk.Asset

class Currency (
        var id: Int,
        var code: String,
        var name: String,
        holdings: Double,
        var currenycAsset: Asset?
) : SelectionModel(code, id, holdings, currenycAsset)
