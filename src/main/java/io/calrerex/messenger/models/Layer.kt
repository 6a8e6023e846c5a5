/*
 * Groups a layer_id with raw text and a signature, all nullable strings.
 */
package io.calrerex.messenger.models

data class Layer(
    var layer_id: String?,
    var raw: String?,
    var signature: String?
)
