/*
 * Orders crowdfunding assets by ascending id, the same ordering as AssetIdComparator, using
 * compareValues on each id.
 */
package io.calrerex.messenger.fragments

import io.calrerex.messenger.models.CrowdFundingSupportedAsset

class AssetIdComparatorI() : Comparator<CrowdFundingSupportedAsset>
{
    override fun compare(
        a: CrowdFundingSupportedAsset,
        b: CrowdFundingSupportedAsset
    ): Int
    {
        return compareValues(a.id, b.id)
    }
}
