/*
 * Orders SupportedAsset objects by ascending id using compareValues; passing any other type makes
 * the cast throw.
 */
package io.calrerex.messenger.activities

import io.calrerex.messenger.models.SupportedAsset

import java.util.Comparator

class SupportedAssetIdComparator : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        return compareValues(
            (o1 as SupportedAsset).id,
            (o2 as SupportedAsset).id
        )
    }
}
