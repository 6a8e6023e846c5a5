/*
 * Orders SupportedAsset items by ascending id through compareValues. A null id sorts before the
 * others, and a null item throws.
 */
package io.calrerex.messenger.fragments

import io.calrerex.messenger.models.SupportedAsset
import java.util.Comparator

class SupportedAssetIdComparatorAlt : Comparator<SupportedAsset> {
    override fun compare(o1: SupportedAsset?, o2: SupportedAsset?): Int {
            return compareValues(o1!!.id, o2!!.id)
    }
}
