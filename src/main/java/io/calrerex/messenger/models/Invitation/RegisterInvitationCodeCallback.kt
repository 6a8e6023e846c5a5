/*
 * Receives the result of an invitation-code submission: a success flag, a message, boolean data
 * and error text.
 */
package io.calrerex.messenger.models.Invitation

interface RegisterInvitationCodeCallback {
    fun submitInvitaionCodeCallback(isOk: Boolean, message: String?, data: Boolean?, errorText: String?)
}
