package io.calrerex.messenger.activities.nft

import io.calrerex.messenger.models.nft.Warehouse

import java.util.Comparator

import yc.a_2

class WarehouseIdComparator<T> :  Comparator<Warehouse> {
    override fun compare(o1: Warehouse?, o2: Warehouse?): Int {

        // Both warehouses must be non-null. Otherwise !! throws NullPointerException.
        return a_2.a(o1!!.id, o2!!.id)
    }
}
