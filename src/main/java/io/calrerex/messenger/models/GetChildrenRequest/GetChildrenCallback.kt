package io.calrerex.messenger.models.GetChildrenRequest

interface GetChildrenCallback {
    /**
     * data is null when success is false; check success first.
     */
    fun callback(success: Boolean, data: Data?, message: String?)
}
