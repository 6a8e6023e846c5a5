package app.network

import io.calrerex.messenger.models.KeyForCustomSegment.KeyForCustomSegmentData

interface SegmentCallback {
    /**
     * Both data and message are non-null, so they are supplied even when success is false.
     */
    fun onSegmentResult(success: Boolean, data: KeyForCustomSegmentData, message: String)
}
