/*
 * Response pairing a nullable Boolean data flag with the Meta type from uploadeRespinse.
 */
package io.calrerex.messenger.models.addcustomsegment

import io.calrerex.messenger.models.uploadeRespinse.Meta

data class AddCustomSegmentResponse(
    var meta: Meta,
    var data: Boolean?,
    var message: String?
)
