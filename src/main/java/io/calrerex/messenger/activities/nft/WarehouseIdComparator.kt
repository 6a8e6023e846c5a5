/*
 * Orders Warehouse objects by ascending id with compareValues, which sorts a null id first.
 */
package io.calrerex.messenger.activities.nft

import io.calrerex.messenger.models.nft.Warehouse

import java.util.Comparator


class WarehouseIdComparator<T> :  Comparator<Warehouse> {
    override fun compare(o1: Warehouse?, o2: Warehouse?): Int {

        return compareValues(o1!!.id, o2!!.id)
    }
}
