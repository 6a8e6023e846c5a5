package app.network

import io.calrerex.messenger.models.KeyForCustomSegment.KeyForCustomSegmentData

interface SegmentCallback {
    /**
     * On failure data is null and message holds the error text.
     */
    fun onSegmentResult(success: Boolean, data: KeyForCustomSegmentData?, message: String?)
}
