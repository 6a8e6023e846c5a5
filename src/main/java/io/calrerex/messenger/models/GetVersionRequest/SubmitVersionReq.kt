/*
 * Request body without @SerializedName, so Gson writes the property names as JSON keys.
 */
package io.calrerex.messenger.models.GetVersionRequest

data class SubmitVersionReq(var platform: String, var name: String, var phone: String,var device_name:String, var api: String)
