/*
 * Two-state marker for whether a crowdfunding-supported asset is added.
 */
package io.calrerex.messenger.models

enum class CrowdFundingSupportedAssetType
{
    ADDED,
    NOT_ADDED
}
