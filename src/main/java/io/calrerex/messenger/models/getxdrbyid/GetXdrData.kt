/*
 * Holds envelope, name, message and editable and signable flags, all nullable.
 */
package io.calrerex.messenger.models.getxdrbyid

data class GetXdrData(
    var message: String?,
    var editable: Boolean?,
    var signable: Boolean?,
    var envelope: String?,
    var name: String?)
