/*
 * Wraps a single TokenInfoData value so it carries the base tag 1.
 */
package io.calrerex.messenger.models.tokendetailsitem

import io.calrerex.messenger.models.tokenInfoRequest.TokenInfoData

data class TokenInformationModel(
    var infoModel: TokenInfoData):TokenDetailsBaseModel(1)
