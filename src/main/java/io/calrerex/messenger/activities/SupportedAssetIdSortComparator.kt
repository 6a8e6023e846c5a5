/*
 * Compares two SupportedAsset values by ascending id to order the list
 * convertBalanceToSupportedAsset returns; other types make the cast throw.
 */
package io.calrerex.messenger.activities

import io.calrerex.messenger.models.SupportedAsset

import java.util.Comparator

class SupportedAssetIdSortComparator : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        return compareValues(
            (o1 as SupportedAsset).id,
            (o2 as SupportedAsset).id
        )
    }
}
