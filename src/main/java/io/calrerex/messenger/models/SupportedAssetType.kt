/*
 * Marks a SupportedAsset as added or not; NOT_ADDED is its default.
 */
package io.calrerex.messenger.models

enum class SupportedAssetType {
    ADDED,
    NOT_ADDED
}
